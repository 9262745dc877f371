package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import mobi.zallefen.us.pushappsnews.fragments.ArticlesListFragment;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;
import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, and back from settings and the drawer. */
public class SettingsTest extends AppTestBase {

    private MainActivity activity;

    private void openSettings() throws Exception {
        activity = launchAndLoad();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recommendationAmountIsStoredShownAndAskedFor() throws Exception {
        openSettings();
        assertEquals(activity.getString(R.string.settings_title), ((TextView) activity.getSupportActionBar()
                .getCustomView().findViewById(R.id.action_bar_title_view)).getText().toString());
        View two = activity.findViewById(R.id.settings_two_recommendations_button);
        View three = activity.findViewById(R.id.settings_three_recommendations_button);
        assertTrue(three.isSelected());
        assertFalse(two.isSelected());

        activity.findViewById(R.id.settings_two_recommendations_layout).performClick();
        assertTrue(two.isSelected());
        assertFalse(three.isSelected());
        assertEquals(2, LocalDataManager.getRecommendationAmount(activity));

        activity.findViewById(R.id.settings_send_example_button).performClick();
        waitUntil(() -> requests("POST /sdk/recommendations/fetch").size() == 1);
        assertTrue(requests("POST /sdk/recommendations/fetch").get(0).contains("\"size\":2"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() == 1);
    }

    @Test
    public void sendFeedbackStartsMailChooser() throws Exception {
        openSettings();
        activity.findViewById(R.id.settings_send_feedback_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backClosesDrawerFirstAndReturnsFromSettings() throws Exception {
        activity = launchAndLoad();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        drawerLayout.openDrawer(drawer);
        drawFrames(activity);
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());

        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // settings shows the side-menu button as back
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_side_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ArticlesListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_settings).getVisibility());
    }

    @Test
    public void demoNotificationFailingAfterSettingsClosedShowsNothing() throws Exception {
        openSettings();
        int port = server.getPort();
        server.stop();
        try {
            long before = completedRequests();
            activity.findViewById(R.id.settings_send_example_button).performClick();
            waitForAnswers(before);
            ShadowDialog.getLatestDialog().cancel();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ArticlesListFragment);
        } finally {
            server = new StubServer(port, "src/test/resources/stub-data.json");
        }
    }
}
