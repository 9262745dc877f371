/*
 * Shows the news article list, loading it in pages of 20 through ServerManager and reading each
 * result back from LocalDataManager before handing it to ArticlesAdapter. A full load (first view,
 * pull to refresh, side menu close, reloadArticles) asks for offset 0 and resets the paging
 * counters. Reaching the bottom of the list asks for the next page, and articlesListOffset moves
 * on once that response arrives. One ProgressDialog per fragment instance is shown while requests
 * run and dismissed in updateUIAfterDataRefresh or a detached path. After a refresh while
 * LocalDataManager reports a first start, it offers a demo push notification built from ZalleFen
 * recommendations.
 */
package mobi.zallefen.us.pushappsnews.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.ZalleFen;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.us.pushappsnews.MainActivity;
import mobi.zallefen.us.pushappsnews.R;
import mobi.zallefen.us.pushappsnews.adapters.ArticlesAdapter;
import mobi.zallefen.us.pushappsnews.communication.ServerManager;
import mobi.zallefen.us.pushappsnews.interfaces.HttpCallback;
import mobi.zallefen.us.pushappsnews.interfaces.SideMenuListener;
import mobi.zallefen.us.pushappsnews.models.Article;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.utils.Constants;
import mobi.zallefen.us.pushappsnews.utils.DeviceUtils;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;

/**
 * Registers itself with MainActivity as the side menu listener and passes itself to the
 * ArticlesAdapter as the share handler, so both the menu and the rows call back into this
 * fragment.
 */
public class ArticlesListFragment extends Fragment implements SideMenuListener,
        ArticlesAdapter.OnShareButtonClickListener {

    /**
     * Page size for every article request, and also the step added to articlesListOffset after
     * each page response, so offsets run 0, 20, 40 and so on.
     */
    private static final int ARTICLES_AMOUNT_PER_REQUEST = 20;
    private ListView listView;
    private ArticlesAdapter adapter;
    private List<Article> articles;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    /**
     * Offset of the last page whose response has arrived. The next bottom-of-list request asks for
     * this value plus 20, and full loads set it back to 0.
     */
    private int articlesListOffset;
    /**
     * The last firstVisibleItem + visibleItemCount that started a page load. It starts at 0, so an
     * empty list (0 == 0) never starts one, and each new view and each full reload sets it back
     * to 0.
     */
    private int articlesListHelperPreLast;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    private View rootView;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        rootView = inflater.inflate(R.layout.fragment_articles_list, container, false);
        //subscribe for side menu listener events
        ((MainActivity) getActivity()).setSideMenuListener(this);
        //show settings button
        ((MainActivity) getActivity()).showSettings(true);
        //show app name
        ((MainActivity) getActivity()).setTitleViewText(getString(R.string.app_name));
        // A view made again (back from an article or settings) restarts paging before initViews'
        // scroll listener reports its still empty list.
        articlesListOffset = 0;
        articlesListHelperPreLast = 0;
        // initViews must run before initData: it sets listView, which the adapter is attached to
        // below, and creates the ProgressDialog that initData shows.
        initViews();

        // The adapter starts empty. Rows appear only once updateUIAfterDataRefresh passes it the
        // stored articles.
        adapter = new ArticlesAdapter(new ArrayList<Article>(), getActivity().getApplicationContext(), this);
        listView.setAdapter(adapter);
        // true makes the first article response also fetch the publishers list, and the list
        // refresh waits for that second response.
        initData(true);

        // Each time the view is created, one screen view hit goes to the app tracker.
        Tracker t = AnalyticsUtils.getInstance().getTracker(
                AnalyticsUtils.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Articles List");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        //hide back
        ((MainActivity) getActivity()).showBack(false);
        return rootView;
    }

    /**
     * Asks the ZalleFen SDK for recommendations and shows a local push notification with them. It
     * is reached only from the first-start dialog. mainUrl is used for the request only; the
     * notification call gets empty strings in its second and fourth string arguments. Both
     * outcomes dismiss the progress dialog.
     */
    private void invokePushNotificationWithRecommendations() {
        final String notificationTitle = getString(R.string.app_name);
        final String notificationMessage = getString(R.string.demo_notification_description);
        final String mainUrl = getString(R.string.demo_notification_main_url);
        final String imageUrl = getString(R.string.demo_notification_image_url);
        final int recommendationAmount = LocalDataManager.getRecommendationAmount(getActivity().getApplicationContext());
        progressDialog.setMessage(getString(R.string.demo_notification_prepare));
        showProgressDialog();
        // Only the failure Toast checks isAdded, because getActivity() is null once the fragment
        // is detached; dismissing the dialog needs no activity.
        ZalleFen.getRecommendations(notificationTitle, notificationMessage, mainUrl, imageUrl,
                recommendationAmount, new PARecommendationsListener() {
                    @Override
                    public void onZalleFenRecommendationsSuccess(PARecommendationsResponse recommendationsResponse) {
                        PALogger.log("Succeeded on getting the recommendations for current push notification");
                        ZalleFen.showPushNotificationWithRecommendation(notificationTitle, notificationMessage, "",
                                imageUrl, "", new Bundle(), recommendationsResponse
                        );
                        dismissProgressDialog();
                    }

                    @Override
                    public void onZalleFenRecommendationsFailure(PARecommendationsResponse recommendationsResponse) {
                        PALogger.log("ZalleFen Error: status code " + recommendationsResponse.getStatusCode()
                                + " with message - "
                                + recommendationsResponse.getErrorMessage());

                        dismissProgressDialog();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.demo_notification_failed), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }


    /**
     * Connects pull-to-refresh to a full reload that is not a first load, and connects the list's
     * scroll events to page loading. It then creates the progress dialog that both paths use.
     */
    private void initViews() {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.articles_list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // DO NOTHING
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                //enable swipe to refresh only when in the top of the list
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ? 0 :
                                listView.getChildAt(0).getTop();
                // getTop() of the first child is negative once that row is partly scrolled off.
                // Refresh therefore needs the first row both visible and fully in place. An empty
                // list counts as top 0 and keeps refresh enabled.
                swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));

                // One past the index of the last visible row. It equals totalItemCount exactly
                // when the bottom row is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    // Example: with 20 rows loaded and offset 0, showing row 19 gives lastItem 20
                    // == totalItemCount 20 while preLast is 0, so one request for offset 20 is
                    // sent. Later scroll events at 20 are ignored until new rows move the bottom
                    // to 40.
                    if (articlesListHelperPreLast != lastItem) {
                        // to avoid multiple calls for last item
                        articlesListHelperPreLast = lastItem;
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        // articlesListOffset advances only in the callbacks below, so the offset
                        // sent here is the one just past the last page received.
                        ServerManager.getInstance().getArticles(
                                DeviceUtils.getDeviceId(getActivity().getApplicationContext()),
                                ARTICLES_AMOUNT_PER_REQUEST, articlesListOffset + ARTICLES_AMOUNT_PER_REQUEST,
                                new HttpCallback() {
                                    @Override
                                    public void callback(final int httpCode, final int appCode) {
                                        // Both callback forms advance the offset and refresh
                                        // whatever httpCode is, so the next page request moves on
                                        // by 20 even after an error.
                                        articlesListOffset += ARTICLES_AMOUNT_PER_REQUEST;
                                        updateUIAfterDataRefresh();
                                        // updateUIAfterDataRefresh does its own isAdded check. The
                                        // Toast needs a separate check because getActivity() is
                                        // null once the fragment is detached.
                                        if (httpCode != 200 && isAdded()) {
                                            Toast.makeText(getActivity().getApplicationContext(),
                                                    getString(R.string.articles_list_loading_error), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void callback(final int httpCode, final int appCode,
                                                         final Object data) {
                                        articlesListOffset += ARTICLES_AMOUNT_PER_REQUEST;
                                        updateUIAfterDataRefresh();
                                        if (httpCode != 200 && isAdded()) {
                                            Toast.makeText(getActivity().getApplicationContext(),
                                                    getString(R.string.articles_list_loading_error), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }
            }
        });

        // The dialog is created only while still null, so the same one is reused when the view is
        // made again.
        initProgressDialog();
    }

    /**
     * Takes the row's data, puts it in a Bundle and asks MainActivity.displayFragment for the
     * ARTICLE screen. initData attaches it to listView.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Article item = adapter.getItem(position);
            AnalyticsUtils.getInstance().trackEvent("Click", "Article", item.getTitle(), 1);
            Bundle bundle = new Bundle();
            bundle.putString("url", item.getUrl());
            bundle.putString("description", item.getDescription());
            bundle.putString("title", item.getTitle());
            bundle.putString("publisher", item.getPublisher_name());
            ((MainActivity) getActivity()).displayFragment(Constants.FragmentTypes.ARTICLE, bundle);
        }
    };

    /**
     * Full reload from offset 0. firstTime is true only from onCreateView; then the article
     * response is followed by a publishers fetch before the list refreshes.
     */
    private void initData(final boolean firstTime) {
        if (isAdded()) {
            progressDialog.setMessage(getString(R.string.articles_list_loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // Paging is reset before the response, so a bottom reach meanwhile asks for offset 20
            // rather than continuing from an older offset.
            articlesListOffset = 0;
            articlesListHelperPreLast = 0;
            ServerManager.getInstance().getArticles(
                    DeviceUtils.getDeviceId(getActivity().getApplicationContext()),
                    ARTICLES_AMOUNT_PER_REQUEST, articlesListOffset, new HttpCallback() {
                        // This form leaves the progress dialog showing; only the form with data
                        // ends the load.
                        @Override
                        public void callback(final int httpCode, final int appCode) {
                            // DO NOTHING
                        }

                        @Override
                        public void callback(final int httpCode, final int appCode, final Object data) {
                            // When the fragment is detached, nothing is refreshed, but the else
                            // branch still dismisses the dialog.
                            if (isAdded()) {
                                // An error only adds a Toast; the list is still refreshed from
                                // whatever LocalDataManager holds.
                                if (httpCode != 200) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getString(R.string.articles_list_loading_error), Toast.LENGTH_LONG).show();
                                }
                                //on first load also fetch the publishers list
                                if (firstTime) {
                                    ServerManager.getInstance().getPublishers(
                                            DeviceUtils.getDeviceId(getActivity().getApplicationContext()),
                                            new HttpCallback() {
                                                @Override
                                                public void callback(final int httpCode, final int appCode) {
                                                    // Both publishers callback forms ignore httpCode:
                                                    // they tell MainActivity the publishers changed and
                                                    // refresh the article list.
                                                    if (isAdded()) {
                                                        ((MainActivity) getActivity()).notifyPublishersChanged();
                                                        updateUIAfterDataRefresh();
                                                    }
                                                }

                                                @Override
                                                public void callback(final int httpCode, final int appCode, final Object data) {
                                                    if (isAdded()) {
                                                        ((MainActivity) getActivity()).notifyPublishersChanged();
                                                        updateUIAfterDataRefresh();
                                                    }
                                                }
                                            });
                                } else {
                                    updateUIAfterDataRefresh();
                                }
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    });
        }
        // Set on every call, even when the fragment is not added and no request was made.
        listView.setOnItemClickListener(onItemClickListener);
    }


    /**
     * Requests the first page at offset 0; its response restarts paging, so the next bottom reach
     * asks for offset 20.
     */
    public void reloadArticles() {
        // Creates the dialog if it is missing but does not show it; updateUIAfterDataRefresh
        // dismisses it afterwards.
        initProgressDialog();
        ServerManager.getInstance().getArticles(
                DeviceUtils.getDeviceId(getActivity().getApplicationContext()),
                ARTICLES_AMOUNT_PER_REQUEST, 0, new HttpCallback() {
                    @Override
                    public void callback(final int httpCode, final int appCode) {
                        if (isAdded()) {
                            // The counters are reset only when the response arrives, unlike
                            // initData, which resets them before requesting.
                            articlesListOffset = 0;
                            articlesListHelperPreLast = 0;
                            updateUIAfterDataRefresh();
                            if (httpCode != 200) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.articles_list_loading_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void callback(final int httpCode, final int appCode, final Object data) {
                        if (isAdded()) {
                            articlesListOffset = 0;
                            articlesListHelperPreLast = 0;
                            updateUIAfterDataRefresh();
                            if (httpCode != 200) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.articles_list_loading_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

    }

    //update data source in the adapter and notify
    private void updateUIAfterDataRefresh() {
        // Every load path ends here. The list is read again from LocalDataManager instead of being
        // taken from the callback's data argument.
        if (isAdded()) {
            articles = LocalDataManager.getArticles(getActivity().getApplicationContext());
            // A null result keeps the adapter's previous rows.
            if (articles != null) {
                adapter.updateDataSource(articles);
            }
            // Stops both the pull-to-refresh spinner and the progress dialog, whichever one
            // started the load.
            swipeRefreshLayout.setRefreshing(false);
            dismissProgressDialog();
            //check if its first start -> offer to send push notification
            if (LocalDataManager.getIsFirstStart(getActivity())) {
                // The flag is cleared before the dialog is shown, so later refreshes never ask
                // again, even if this dialog is closed without an answer.
                LocalDataManager.storeNotFirstStart(getActivity());
                // Only the positive button starts the demo notification. The negative button and
                // any other value do nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //send push notification with recommendations only on "yes"
                                invokePushNotificationWithRecommendations();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // Built on the activity instead of the application context, because an AlertDialog
                // needs an activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.first_start_question)).setPositiveButton(getString(R.string.first_start_yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.first_start_no), dialogClickListener).show();
            }
        } else {
            // When detached, only the dialog is dismissed, since getActivity() would be null.
            dismissProgressDialog();
        }
    }

    public static Fragment newInstance() {
        return new ArticlesListFragment();
    }


    /**
     * Unlike dismissProgressDialog, this has no null check, so initProgressDialog must have run
     * first.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // The null check covers callbacks that arrive before initProgressDialog has run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.articles_list_loading));
            // The dialog can be cancelled with back while a request runs; the callbacks still
            // dismiss it afterwards.
            progressDialog.setCancelable(true);
        }
    }

    //side menu listener event - user clicked on the publisher or closed the side menu
    @Override
    public void onSideMenuClosed() {
        //upload new publishers to use and update articles
        if (!progressDialog.isShowing()) {
            // The publishers message is set only if no dialog is up; a load already showing keeps
            // its own text.
            progressDialog.setMessage(getString(R.string.articles_list_loading_with_publishers_update));
            progressDialog.show();
        }
        // Sends the selected publisher ids. Either callback then clears stored articles and runs a
        // full reload that is not a first load, so the list is rebuilt for the new selection.
        ServerManager.getInstance().updatePublishers(DeviceUtils.getDeviceId(getActivity()), LocalDataManager.getSelectedPublishersIds(getActivity().getApplicationContext()), new HttpCallback() {
            @Override
            public void callback(int httpCode, int appCode) {
                if (isAdded()) {
                    LocalDataManager.clearArticles(getActivity());
                }
                // initData shows the dialog again right after this, with the plain loading
                // message.
                dismissProgressDialog();
                initData(false);
            }

            @Override
            public void callback(int httpCode, int appCode, Object data) {
                if (isAdded()) {
                    LocalDataManager.clearArticles(getActivity());
                }
                dismissProgressDialog();
                initData(false);
            }
        });
    }

    //share button click
    @Override
    public void onShareButtonClick(String articleTitle, String articleDescription, String articleUrl) {
        AnalyticsUtils.getInstance().trackEvent("Click", "Share from list", articleTitle, 1);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
        // The shared text is the description, a blank line, then the url; the title goes only into
        // the subject.
        share.putExtra(Intent.EXTRA_TEXT, articleDescription + "\n\n" + articleUrl);

        // The chooser is titled with the app name and lists the apps that accept plain text.
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
    }
}
