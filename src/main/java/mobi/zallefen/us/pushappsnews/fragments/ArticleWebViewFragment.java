/*
 * Shows one article's URL in a WebView with a fading bar of back, forward and share controls, and
 * reports screen views, page loads and shares to analytics. The URL, title, description and
 * publisher come from the arguments bundle, or from saved state under the same keys. onCreateView
 * inflates the layout, wires the listeners, starts loading and shows a progress dialog. That
 * dialog is closed when progress reaches 100, when a page finishes or when a load error is
 * reported. A scroll shows the bar and starts a timer that polls every 200 ms and fades the bar
 * out once scrolling has stopped for more than 2.5 seconds.
 */
package mobi.zallefen.us.pushappsnews.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Timer;
import java.util.TimerTask;

import mobi.zallefen.contentnetwork.ZalleFen;
import mobi.zallefen.us.pushappsnews.MainActivity;
import mobi.zallefen.us.pushappsnews.R;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.views.ObservableWebView;

public class ArticleWebViewFragment extends Fragment
{

    /**
     * The four article fields are read and written under the keys "url", "title", "description"
     * and "publisher"; mActionBarTitle is the one stored as "publisher".
     */
    private String mTitle;
    private String mDescription;
    private String mUrl;
    private String mActionBarTitle;

    private ObservableWebView webView;

    ImageView share;
    TextView forward;
    TextView back;

    private RelativeLayout bar;
    /**
     * True from showBar until the hide animation ends, so a scroll while the bar is visible only
     * refreshes lastScroll and does not restart the timer.
     */
    private boolean barShown = false;
    /**
     * Set in milliseconds by the scroll callback on the UI thread and compared by the timer task
     * on the Timer's own thread.
     */
    private long lastScroll;
    private Timer barTimer;

    private ProgressDialog progressDialog;

    private ViewGroup container;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments are read before inflating because initViews loads mUrl straight away.
        Bundle args = getArguments();
        if (args != null){
            restoreState(args);
        }
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        // Passing false leaves attaching the returned view to the fragment manager.
        rootView = inflater.inflate(R.layout.article_webview, container, false);

        initViews();
        initData();

        Tracker t = AnalyticsUtils.getInstance().getTracker(AnalyticsUtils.TrackerName.APP_TRACKER);
        t.setScreenName("Article Web View");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    private void initViews()
    {
        webView = (ObservableWebView) rootView.findViewById(R.id.web_view);
        bar = (RelativeLayout) rootView.findViewById(R.id.web_view_bar);
        back = (TextView) rootView.findViewById(R.id.web_view_back);
        back.setOnClickListener(onClickListener);
        forward = (TextView) rootView.findViewById(R.id.web_view_forward);
        forward.setOnClickListener(onClickListener);
        share = (ImageView) rootView.findViewById(R.id.web_view_share);
        share.setOnClickListener(onClickListener);

        // A JavaScript alert becomes a native dialog, and confirm() is called at once so the
        // script resumes without waiting for the dialog to close; returning true marks the alert
        // handled.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(true)
                        .show();
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Only full progress counts as finished, and onPageFinished also closes the
                // dialog; dismissProgressDialog checks for null and can be called again.
                if (progress == 100) {

                    AnalyticsUtils
                            .getInstance()
                            .trackEvent("WebView", "Finish loading", mUrl, 1);

                    dismissProgressDialog();
                }
            }

        });


        AnalyticsUtils
                .getInstance()
                .trackEvent("WebView", "Start loading", mUrl, 1);

        webView.setOnScrollChangedCallback(onScrollChangedCallback);
        webView.loadUrl(mUrl);
        ZalleFen.trackUrlView(mUrl);

        // The dialog is created or re-shown after the load request is issued, so it covers the
        // first page load.
        initProgressDialog();

        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        ((MainActivity)getActivity()).showBack(true);
        ((MainActivity)getActivity()).setTitleViewText(mActionBarTitle);

    }

    /**
     * The bundle starts empty; a caller must add the "url", "title", "description" and "publisher"
     * entries before the view is created, or every field reads as null.
     */
    public static ArticleWebViewFragment newInstance()
    {
        ArticleWebViewFragment instance = new ArticleWebViewFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the page has already been loaded from the arguments; the
        // restored values feed sharing and later state saves.
        if(savedInstanceState != null)
        {
            mUrl = savedInstanceState.getString("url");
            mTitle = savedInstanceState.getString("title");
            mDescription = savedInstanceState.getString("description");
            mActionBarTitle = savedInstanceState.getString("publisher");
        }
    }

    private void initData()
    {
    }

    /**
     * Alpha is snapped to 0 with a zero-length animation before the bar is made visible, so it
     * fades in over 300 ms instead of flashing at full opacity.
     */
    private void showBar() {

        barShown = true;
        bar.clearAnimation();
        ViewPropertyAnimator.animate(bar)
                .alpha(0)
                .setDuration(0);
        bar.setVisibility(View.VISIBLE);
        ViewPropertyAnimator.animate(bar)
                .alpha(1)
                .setDuration(300);
    }

    private void hideBar() {

        // The bar becomes INVISIBLE only when the 300 ms fade ends, and barShown stays true until
        // then.
        ViewPropertyAnimator.animate(bar)
                .alpha(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bar.setVisibility(View.INVISIBLE);
                        barShown = false;
                        bar.clearAnimation();
                        // The listener is cleared so the next showBar fade, which runs on this
                        // view's animator, does not hide the bar again when it ends.
                        ViewPropertyAnimator.animate(bar).setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    // Hides the bar once no scroll has happened for 2.5 seconds
    private void initBarTimer() {

        // Any earlier timer is cancelled so only one task polls at a time.
        if (barTimer != null) {
            barTimer.cancel();
        }
        barTimer = new Timer();
        // The first check runs at once, then every 200 ms. For a scroll at t=0 the check at 2400
        // ms fails (2400 is not above 2500) and the one at 2600 ms hides the bar. A further scroll
        // at 1000 ms moves the hide to the 3600 ms check.
        barTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastScroll > 2500) {
                    // The bar's views and animations belong to the main thread.
                    bar.post(new Runnable() {
                        @Override
                        public void run() {
                            hideBar();
                        }
                    });
                    // This cancels only the TimerTask; the Timer object stays until initBarTimer
                    // or onDestroyView cancels it.
                    cancel();
                }
            }
        }, 0, 200);
    }

    private ObservableWebView.OnScrollChangedCallback onScrollChangedCallback = new ObservableWebView.OnScrollChangedCallback() {

        @Override
        public void onScroll(int l, int t) {

            lastScroll = System.currentTimeMillis();
            if (!barShown) {
                // The timer is started only when the bar was hidden; while the bar is shown, the
                // task already running sees the new lastScroll.
                showBar();
                initBarTimer();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            switch (v.getId()) {
                case R.id.web_view_back:
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // The buttons are refreshed right after navigating, and onPageFinished
                        // refreshes them again once the page has loaded.
                        changeForwardButton();
                        changeBackButton();
                    }
                    break;
                case R.id.web_view_forward:
                    if (webView.canGoForward()) {
                        webView.goForward();
                        changeForwardButton();
                        changeBackButton();
                    }
                    break;
                case R.id.web_view_share:
                    AnalyticsUtils
                            .getInstance()
                            .trackEvent("Click", "Share from article", mTitle, 1);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // A null or empty title falls back to the app name as subject. The text is the
                    // description, a blank line, then the URL, or just the URL when there is no
                    // description.
                    if (mTitle != null && mTitle.length() > 0) {
                        share.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                    } else {
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    }
                    if (mDescription != null && mDescription.length() > 0) {
                        share.putExtra(Intent.EXTRA_TEXT, mDescription + "\n\n" + mUrl);
                    } else {
                        share.putExtra(Intent.EXTRA_TEXT, mUrl);
                    }
                    startActivity(Intent.createChooser(share, getString(R.string.app_name)));
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Same keys that restoreState and onActivityCreated read back.
        outState.putString("url", mUrl);
        outState.putString("title", mTitle);
        outState.putString("description", mDescription);
        outState.putString("publisher", mActionBarTitle);
    }

    /**
     * A view made again starts with the bar hidden, so the next scroll shows it and starts a timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (barTimer != null) {
            barTimer.cancel();
        }
        barShown = false;
        // The progress dialog is tied to the activity, so it is closed together with the view.
        dismissProgressDialog();
    }

    public void restoreState(Bundle bundle) {
        mUrl = bundle.getString("url");
        mTitle = bundle.getString("title");
        mDescription = bundle.getString("description");
        mActionBarTitle = bundle.getString("publisher");
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initProgressDialog()
    {
        // One dialog is kept and reused across calls and shown only if not already visible; being
        // cancelable lets the user close it before loading ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.web_view_loading));
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void changeForwardButton() {
        // getResources needs the fragment attached to an activity, so the button is left unchanged
        // when a page finishes after detachment.
        if (isAdded()) {
            if (webView.canGoForward()) {
                forward.setEnabled(true);
                forward.setTextColor(getResources().getColor(android.R.color.white));
                forward.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.web_forward, 0);
            } else {
                forward.setEnabled(false);
                forward.setTextColor(getResources().getColor(R.color.web_view_disabled_text));
                forward.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.web_disabled_forward, 0);
            }
        }
    }

    private void changeBackButton() {
        if (isAdded()) {
            if (webView.canGoBack()) {
                back.setEnabled(true);
                back.setTextColor(getResources().getColor(android.R.color.white));
                back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.web_back, 0, 0, 0);
            } else {
                back.setEnabled(false);
                back.setTextColor(getResources().getColor(R.color.web_view_disabled_text));
                back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.web_disabled_back, 0, 0, 0);
            }
        }
    }

    /**
     * Walks back through the WebView history first; only at the first page does control pass to
     * MainActivity.goBack.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ((MainActivity) getActivity()).goBack();
        }
    }




    /**
     * Keeps every link navigation inside this WebView and refreshes the navigation buttons after
     * each page.
     */
    class MyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Each followed link is reported and loaded in this same view; returning true drops
            // the WebView's own handling in favour of this loadUrl.
            ZalleFen.trackUrlView(url);
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // After every finished page the WebView cache is cleared, disk files included.
            view.clearCache(true);
            dismissProgressDialog();
            changeForwardButton();
            changeBackButton();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // On an error only the dialog is closed; the back and forward buttons keep their last
            // state.
            dismissProgressDialog();
        }

    }

}
