/*
 * Shows the settings screen. There the user picks whether notifications carry two or three
 * recommendations, sends feedback by email, or triggers a demo push notification. onCreateView
 * inflates the layout, sets the hosting MainActivity's back button and title, and reports a screen
 * view. It then calls initViews to wire the click handlers and initProgressDialog to build the
 * dialog. The chosen amount is saved through LocalDataManager and read back twice: to restore the
 * selection and when the demo button asks ZalleFen for recommendations. The progress dialog is
 * shown before that asynchronous request and dismissed in both of its callbacks.
 */
package mobi.zallefen.us.pushappsnews.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.ZalleFen;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.us.pushappsnews.MainActivity;
import mobi.zallefen.us.pushappsnews.R;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;

public class SettingsFragment extends Fragment {
    private RelativeLayout threeRecommendationsLayout;
    private RelativeLayout twoRecommendationsLayout;
    private TextView twoRecommendationsTextView;
    private TextView threeRecommendationsTextView;
    private TextView sendFeedbackButton;
    private TextView demoNotificationButton;
    private Bundle savedInstanceState;
    private View rootView;
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Built once per fragment instance by initProgressDialog and reused for every demo request.
     * showProgressDialog assumes it is already non-null.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ((MainActivity) getActivity()).showBack(true);
        initViews();
        Tracker t = AnalyticsUtils.getInstance().getTracker(AnalyticsUtils.TrackerName.APP_TRACKER);
        t.setScreenName("Settings");
        // A screen view hit is sent each time the view is created, so returning to this screen is
        // counted again.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        ((MainActivity) getActivity()).setTitleViewText(getString(R.string.settings_title));
        // Must run before the demo button can be tapped, because showProgressDialog uses the
        // dialog without a null check.
        initProgressDialog();
        return rootView;
    }

    /**
     * The click handlers below use the two text views assigned further down. This works because a
     * click can only arrive after initViews has returned.
     */
    private void initViews() {
        twoRecommendationsLayout = (RelativeLayout) rootView.findViewById(R.id.settings_two_recommendations_layout);
        twoRecommendationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().trackEvent(
                        "Click",
                        "Settings",
                        "Two recommendations layout",
                        1);
                // Setting both views keeps exactly one option marked, matching the value stored on
                // the next line.
                twoRecommendationsTextView.setSelected(true);
                threeRecommendationsTextView.setSelected(false);
                LocalDataManager.storeRecommendationAmount(2, getActivity().getApplicationContext());
            }
        });
        threeRecommendationsLayout = (RelativeLayout) rootView.findViewById(R.id.settings_three_recommendations_layout);
        threeRecommendationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().trackEvent(
                        "Click",
                        "Settings",
                        "Three recommendations layout",
                        1);
                twoRecommendationsTextView.setSelected(false);
                threeRecommendationsTextView.setSelected(true);
                LocalDataManager.storeRecommendationAmount(3, getActivity().getApplicationContext());
            }
        });
        twoRecommendationsTextView = (TextView) rootView.findViewById(R.id.settings_two_recommendations_button);
        threeRecommendationsTextView = (TextView) rootView.findViewById(R.id.settings_three_recommendations_button);
        sendFeedbackButton = (TextView) rootView.findViewById(R.id.settings_send_feedback_button);
        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().trackEvent(
                        "Click",
                        "Settings",
                        "Send feedback",
                        1);
                // ACTION_SENDTO with a mailto Uri limits the targets to apps that handle email
                // addresses. The chooser lets the user pick one of them.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(
                        "mailto", getString(R.string.feedback_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_feedback_send)));
            }
        });
        // Any stored value other than 2 marks the three option, including the default of 3 when
        // nothing was stored.
        if (LocalDataManager.getRecommendationAmount(getActivity().getApplicationContext()) == 2) {
            twoRecommendationsTextView.setSelected(true);
            threeRecommendationsTextView.setSelected(false);
        } else {
            twoRecommendationsTextView.setSelected(false);
            threeRecommendationsTextView.setSelected(true);
        }
        demoNotificationButton = (TextView) rootView.findViewById(R.id.settings_send_example_button);
        demoNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokePushNotificationWithRecommendations();
            }
        });
    }
    /**
     * Creates the fragment with no arguments bundle; all state comes from LocalDataManager when
     * the view is built.
     */
    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Reads the demo title, message and URLs from resources and the saved amount, shows the
     * progress dialog, then asks ZalleFen for that many recommendations. One callback posts the
     * notification and the other shows a failure toast; both dismiss the dialog.
     */
    private void invokePushNotificationWithRecommendations() {
        final String notificationTitle = getString(R.string.app_name);
        final String notificationMessage = getString(R.string.demo_notification_description);
        final String mainUrl = getString(R.string.demo_notification_main_url);
        final String imageUrl = getString(R.string.demo_notification_image_url);
        int recommendationAmount = LocalDataManager.getRecommendationAmount(getActivity().getApplicationContext());
        showProgressDialog();
        // The request is asynchronous, so the listener is the only place the outcome is handled.
        // mainUrl is used only for this request, not for the notification shown afterwards.
        ZalleFen.getRecommendations(notificationTitle, notificationMessage, mainUrl, imageUrl, recommendationAmount, new PARecommendationsListener() {
            @Override
            public void onZalleFenRecommendationsSuccess(PARecommendationsResponse recommendations) {
                PALogger.log("Succeeded on getting the recommendations for current push notification");
                // Two string arguments are passed empty and the extras are a new empty Bundle.
                // Only the title, message, image URL and the fetched recommendations come from
                // this screen.
                ZalleFen.showPushNotificationWithRecommendation(notificationTitle, notificationMessage, "", imageUrl, "", new Bundle(),
                        recommendations);
               dismissProgressDialog();
            }

            @Override
            public void onZalleFenRecommendationsFailure(PARecommendationsResponse errorResponse) {
                PALogger.log("ZalleFen Error: status code " + errorResponse.getStatusCode() + " with message - " + errorResponse.getErrorMessage());
                dismissProgressDialog();
                // The screen may have been left while the request ran.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.demo_notification_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        // If the user taps again while a request is running, the dialog stays up and show is not
        // called a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // The null check lets a callback call this even if initProgressDialog never ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initProgressDialog() {
        // Creating the dialog only when absent means a recreated view reuses the dialog built for
        // the first one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.demo_notification_prepare));
            // Cancelable, so the user can back out of the dialog. The request keeps running, and
            // its callback still calls dismiss.
            progressDialog.setCancelable(true);
        }
    }
}
