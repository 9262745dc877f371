/*
 * Hosts one content area and a custom action bar. Screens (the articles list, settings and the
 * article web view) are swapped into R.id.content under one shared tag, and each switch also
 * updates the side-menu button, the settings button and the title. A push-opened intent, whether
 * it arrives at launch or through onNewIntent, goes to handlePushFromRecommendations. That method
 * logs analytics events and opens the article screen with the URL. Back presses close the drawer
 * first and then let an ArticleWebViewFragment handle them. Fragments call back in through
 * setSideMenuListener, setOnPublishersChangedListener and setTitleViewText, and onResume reloads
 * the list whenever it is the current screen.
 */
package mobi.zallefen.us.pushappsnews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.groboot.zallefen.PushManager;
import com.groboot.zallefen.SendTagResponseListener;
import com.groboot.zallefen.Tag;

import mobi.zallefen.contentnetwork.notifications.PANotificationButtonClick;
import mobi.zallefen.us.pushappsnews.fragments.ArticleWebViewFragment;
import mobi.zallefen.us.pushappsnews.fragments.ArticlesListFragment;
import mobi.zallefen.us.pushappsnews.fragments.NavigationDrawerFragment;
import mobi.zallefen.us.pushappsnews.fragments.SettingsFragment;
import mobi.zallefen.us.pushappsnews.interfaces.OnPublishersChanged;
import mobi.zallefen.us.pushappsnews.interfaces.SideMenuListener;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.utils.Constants;
import mobi.zallefen.us.pushappsnews.utils.SharedData;

public class MainActivity extends ActionBarActivity {


    /**
     * Every screen is added under this one tag, so findFragmentByTag in onBackPressed and onResume
     * returns whichever screen showFragment last put into R.id.content.
     */
    static final String FRAGMENT_TAG = "fragment";
    private ActionBar actionBar;
    private TextView sideMenuButton;
    private TextView settingsButton;
    private TextView titleView;
    private DrawerLayout drawerLayout;
    private View drawerFragmentView;

    /**
     * True while sideMenuButton shows the back icon. The button's click handler reads it to choose
     * between going back and toggling the drawer. Only showBack sets it.
     */
    private boolean isBackShown;

    //listener for side menu visibility change
    private SideMenuListener sideMenuListener;

    //listener for publishers change
    private OnPublishersChanged onPublishersChanged;

    /**
     * On a fresh start this shows the list without a back stack entry. If the launching intent
     * carries an "articleUrl" extra, it then logs a startup event and opens that article on top of
     * the list, so back returns to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initActionbar();
        initUI();

        // A recreated activity (after a rotation) keeps its restored screens; only the list, which
        // has no back stack entry, shows the settings button.
        if (savedInstanceState != null) {
            showSettings(getSupportFragmentManager().getBackStackEntryCount() == 0);
            return;
        }

        displayFragment(Constants.FragmentTypes.MAIN);

        // getExtras returns null when the launch intent has no extras, which is why it is checked
        // before containsKey.
        Bundle data = getIntent().getExtras();
        if (data!=null) {
            if (data.containsKey("articleUrl")) {
                AnalyticsUtils.getInstance().trackEvent("App started from push", "App Startup", data.getString("articleUrl"), 1);


                // The article is pushed with a back stack entry on top of the list that
                // displayFragment just showed.
                handlePushFromRecommendations(data);
            }
        }
    }

    /**
     * The custom action_bar layout takes the place of the home icon and the built-in title. Title
     * text is set later through titleView.
     */
    private void initActionbar () {
        this.actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.action_bar);
    }


    /**
     * Swaps the side-menu button's icon and records the mode in isBackShown, which decides what a
     * tap on that button does.
     */
    public void showBack(boolean show) {
        if (show) {
            sideMenuButton.setBackgroundResource(R.drawable.back);
            this.isBackShown = true;
        } else {
            sideMenuButton.setBackgroundResource(R.drawable.menu);
            this.isBackShown = false;
        }

    }

    /**
     * INVISIBLE hides the button but keeps its space in the action bar layout, unlike GONE.
     */
    public void showSettings(boolean show) {
        if (this.settingsButton != null) {
            this.settingsButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Looks up the drawer, the action bar buttons and the title, and wires their listeners.
     */
    private void initUI() {
        this.drawerFragmentView = findViewById(R.id.navigation_drawer);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Null until a fragment calls setSideMenuListener, so drawer closes before then
                // notify no one.
                if (MainActivity.this.sideMenuListener != null) {
                    MainActivity.this.sideMenuListener.onSideMenuClosed();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        this.sideMenuButton = (TextView) findViewById(R.id.action_bar_side_menu);
        this.sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In back mode the button behaves like the system back key, so the drawer and
                // article checks in onBackPressed still apply.
                if (isBackShown) {
                    onBackPressed();
                } else {
                    // Closing only sets the tracker's screen name back to the list and sends no
                    // hit. Opening sets the name and also sends a screen view.
                    if (isDrawerOpen()) {
                        AnalyticsUtils.getInstance().getTracker(AnalyticsUtils.TrackerName.APP_TRACKER).setScreenName("Articles List");
                        drawerLayout.closeDrawer(drawerFragmentView);
                    } else {

                        Tracker tracker = AnalyticsUtils.getInstance().getTracker(AnalyticsUtils.TrackerName.APP_TRACKER);
                        tracker.setScreenName("Side Menu");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        drawerLayout.openDrawer(drawerFragmentView);
                    }
                }
            }
        });
        settingsButton = (TextView) findViewById(R.id.action_bar_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is added with a back stack entry, so back returns to the screen that
                // was showing before.
                displayFragment(Constants.FragmentTypes.SETTINGS);
            }
        });
        titleView = (TextView) findViewById(R.id.action_bar_title_view);
        titleView.setText(getString(R.string.app_name));
    }

    /**
     * Returns false before initUI has found the drawer, so back handling falls through to the
     * fragments.
     */
    private boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerFragmentView);
    }


    public void setTitleViewText(String txt) {
        if (this.titleView != null) {
            titleView.setText(txt);
        }
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null stops the
     * drawer-close notices.
     */
    public void setSideMenuListener(SideMenuListener listener) {
        this.sideMenuListener = listener;
    }


    /**
     * Shows the list (MAIN) or settings. Any other value does nothing. ARTICLE needs data and uses
     * the other overload.
     */
    public void displayFragment(int screen) {
        // An int that matches no case leaves the screen and the buttons unchanged.
        switch(screen) {
            case Constants.FragmentTypes.MAIN: {
                showFragment(ArticlesListFragment.newInstance(), false);
                showBack(false);
                showSettings(true);
                break;
            }
            case Constants.FragmentTypes.SETTINGS: {
                showFragment(SettingsFragment.newInstance(), true);
                showBack(false);
                showSettings(false);
                break;
            }
        }
    }

    /**
     * Only ARTICLE is handled. data becomes the fragment's arguments.
     */
    public void displayFragment(int screen, Bundle data) {
        switch (screen) {
            case Constants.FragmentTypes.ARTICLE: {
                // When the article comes from a push, the bundle holds the URL under the key
                // "url".
                ArticleWebViewFragment fragment = ArticleWebViewFragment.newInstance();
                fragment.setArguments(data);
                showFragment(fragment, true);
                showBack(true);
                showSettings(false);
                break;
            }
        }
    }


    /**
     * With back set to true the replace is added to the back stack, so the default back pops it
     * and restores the previous screen. commitAllowingStateLoss lets the transaction run even
     * after the activity's state has been saved, for example when onNewIntent delivers a push
     * while the activity is stopped. The change can then be lost if the activity is recreated.
     */
    private void showFragment(Fragment f, boolean back) {
        if (back) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, f, FRAGMENT_TAG).addToBackStack(null).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, f, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Checked in order: an open drawer is closed first. Otherwise an ArticleWebViewFragment gets
     * the press and decides for itself. Any other screen uses the default pop or finish.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (f instanceof ArticleWebViewFragment) {
                ((ArticleWebViewFragment) f).onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Calls the inherited back handling directly and skips the drawer and article checks in
     * onBackPressed. A fragment that received the press can therefore pop itself without the press
     * being routed back to it.
     */
    public void goBack() {
        super.onBackPressed();
    }

    /**
     * Handles push taps while the activity already exists. Unlike onCreate, it logs no startup
     * event and does not reset to the list, so the article stacks on top of the current screen.
     * getIntent() keeps returning the old intent because setIntent is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle data = intent.getExtras();
        if (data !=null) {
            if (data.containsKey("articleUrl")) {
                handlePushFromRecommendations(data);
            }
        }

    }

    /**
     * Sends the "PushOpened" = true tag only when the PUSH_OPENED preference is already true,
     * ignoring the reply. It then opens the article if "articleUrl" is non-empty, with clickType
     * choosing which event is logged. Example: a recommendation click with index 3 logs
     * "Recommendation click" and then "Button position" "3". An unknown clickType logs nothing but
     * still opens the article.
     */
    private void handlePushFromRecommendations(Bundle data) {
        // send push opened event to push apps analytics server
        if (SharedData.getInstance(getApplicationContext()).getPrefBoolean(Constants.SharedPrefsKeys.PUSH_OPENED, false)) {

            SharedData.getInstance(getApplicationContext()).setPrefBoolean(Constants.SharedPrefsKeys.PUSH_OPENED, true);

            Tag pushOpenedTag = new Tag("PushOpened", true);
            PushManager.getInstance(getApplicationContext()).sendTag(new SendTagResponseListener() {
                @Override
                public void response(boolean success, String message) {
                }
            }, pushOpenedTag);
        }

        // An empty URL skips the article screen entirely, so the user stays on the current screen.
        if (data.containsKey("articleUrl") && data.getString("articleUrl").length() > 0) {
            String articleUrl = data.getString("articleUrl");

            if (data.containsKey("clickType") && data.getString("clickType").length() > 0) {
                String clickType = data.getString("clickType");

                if (clickType.equals(PANotificationButtonClick.PARecommendationClick)) {
                    AnalyticsUtils.getInstance().trackEvent("Push Opened", "Recommendation click", articleUrl, 1);
                    // getInt returns 0 when the key is absent, so an index of 0 is treated the
                    // same as a missing one and no position is logged.
                    if (data.containsKey("index") && data.getInt("index") > 0) {
                        int index = data.getInt("index");
                        AnalyticsUtils.getInstance().trackEvent("Push Opened", "Button position", String.valueOf(index), 1);
                    }
                } else if (clickType.equals(PANotificationButtonClick.PAMainLayoutClick)) {
                    AnalyticsUtils.getInstance().trackEvent("Push Opened", "Main layout click", articleUrl, 1);
                } else if (clickType.equals(PANotificationButtonClick.PAMainSmallViewClick)) {
                    AnalyticsUtils.getInstance().trackEvent("Push Opened", "Small view click", articleUrl, 1);
                }
            }

            // The URL is passed on under the key "url", not "articleUrl".
            Bundle bundle = new Bundle();
            bundle.putString("url", articleUrl);
            displayFragment(Constants.FragmentTypes.ARTICLE, bundle);
        }
    }


    /**
     * Forwards to the navigation drawer stored by setOnPublishersChangedListener, which must have
     * been called first.
     */
    public void notifyPublishersChanged() {
        this.onPublishersChanged.publishersChanged();

    }

    /**
     * Only a NavigationDrawerFragment can be registered. It is kept through its
     * OnPublishersChanged interface, and a new call replaces the old one.
     */
    public void setOnPublishersChangedListener(NavigationDrawerFragment navigationDrawerFragment) {
        this.onPublishersChanged = navigationDrawerFragment;
    }

    /**
     * Each time the activity returns to the foreground the list is refreshed, but only when it is
     * the current screen. Other screens are left as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (f instanceof ArticlesListFragment) {
            ((ArticlesListFragment)f).reloadArticles();
        }
    }
}
