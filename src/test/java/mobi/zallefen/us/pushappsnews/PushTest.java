package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.groboot.zallefen.PushManager;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.contentnetwork.PAActivity;
import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.ZalleFen;
import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Receive a push, the notification with recommendations, and a tap on it. */
public class PushTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends a push and returns the notification that it adds. */
    private static Notification push(String extraData) throws Exception {
        final List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        Intent intent = new Intent();
        intent.putExtra(PushManager.NOTIFICATION_TITLE_KEY, "Breaking");
        intent.putExtra(PushManager.NOTIFICATION_MESSAGE_KEY, "Something happened");
        intent.putExtra(PushManager.EXTRA_DATA, extraData);
        PushManager.getInstance(app()).onMessage(intent);
        waitUntil(() -> shadowOf(notifications()).size() == shown.size() + 1);
        List<Notification> added = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        added.removeAll(shown);
        return added.get(0);
    }

    private static int layoutOf(Notification n) {
        return n.bigContentView == null ? 0 : n.bigContentView.getLayoutId();
    }

    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @Test
    public void pushWithUrlShowsNotificationWithRecommendations() throws Exception {
        Notification n = push("{\"url\":\"/pages/a1\",\"image\":\"/thumbs/a1.png\"}");
        assertEquals(R.layout.zallefen_main_plus_three, layoutOf(n));
        assertTrue(requests("POST /sdk/recommendations/fetch").get(0).contains("\"size\":3"));
        assertEquals("Breaking", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noRecommendationsPushGivesPlainNotificationWithArticleUrl() throws Exception {
        Notification n = push("{\"url\":\"/pages/a5\",\"no-recommendations\":true}");
        assertNull(n.bigContentView);
        assertTrue(requests("POST /sdk/recommendations/fetch").isEmpty());
        assertEquals("/pages/a5", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("articleUrl"));
    }

    @Test
    public void failedFetchGivesPlainNotification() throws Exception {
        int port = server.getPort();
        server.stop();
        try {
            Notification n = push("{\"url\":\"/pages/a1\"}");
            assertNull(n.bigContentView);
            assertEquals("Breaking", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("/pages/a1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("articleUrl"));
        } finally {
            server = new StubServer(port, "src/test/resources/stub-data.json");
        }
    }

    @Test
    public void recommendationsChooseTheTemplateAndReachTheListenerOnTheMainThread() throws Exception {
        final List<Object> got = new ArrayList<>();
        PARecommendationsListener listener = new PARecommendationsListener() {
            @Override
            public void onZalleFenRecommendationsSuccess(PARecommendationsResponse response) {
                got.add(Looper.myLooper());
                got.add(response);
            }

            @Override
            public void onZalleFenRecommendationsFailure(PARecommendationsResponse response) {
                got.add(response);
            }
        };
        // two recommendations: main plus two
        ZalleFen.getRecommendations("T", "M", "/pages/a1", null, 2, listener);
        waitUntil(() -> got.size() == 2);
        assertSame(Looper.getMainLooper(), got.get(0));
        PARecommendationsResponse two = (PARecommendationsResponse) got.get(1);
        assertEquals(2, two.getRecommendations().size());
        ZalleFen.showPushNotificationWithRecommendation("T", "M", "/pages/a1", null, "", new Bundle(), two);
        waitUntil(() -> shadowOf(notifications()).size() == 1);
        assertEquals(R.layout.zallefen_main_plus_two, layoutOf(shadowOf(notifications()).getAllNotifications().get(0)));

        // the three newest articles have no thumbnails: main plus three, text only
        got.clear();
        notifications().cancelAll();
        ZalleFen.getRecommendations("T", "M", "/pages/none", null, 3, listener);
        waitUntil(() -> got.size() == 2);
        ZalleFen.showPushNotificationWithRecommendation("T", "M", "/pages/none", null, "", new Bundle(),
                (PARecommendationsResponse) got.get(1));
        waitUntil(() -> shadowOf(notifications()).size() == 1);
        assertEquals(R.layout.zallefen_main_plus_three_text_only, layoutOf(shadowOf(notifications()).getAllNotifications().get(0)));
    }

    @Test
    public void tapOnRecommendationReportsAndOpensTheArticle() throws Exception {
        MainActivity main = launchAndLoad();
        Notification n = push("{\"url\":\"/pages/a1\"}");
        View expanded = n.bigContentView.apply(app(), new FrameLayout(app()));
        expanded.findViewById(id("zallefen_notification_bottom_layout_second_layout")).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PAActivity.class.getName(), tap.getComponent().getClassName());

        PAActivity pa = Robolectric.buildActivity(PAActivity.class, tap).create().get();
        assertTrue(pa.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
        waitUntil(() -> requests("POST /sdk/recommendations/registerClickAndGetUrl").size() == 1
                && requests("POST /push/User/NotificationOpened").size() == 1);
        String click = requests("POST /sdk/recommendations/registerClickAndGetUrl").get(0);
        assertTrue(click, click.contains("\"click_type\":\"Recommendation\"") && click.contains("\"index\":1")
                && click.contains("\"article_id\":\"a3\"") && click.contains("\"al_id\":\"stub-latest\"") && click.contains("\"rec_id\":\"not-"));

        Intent launch = shadowOf(pa).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main.onNewIntent(launch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/pages/a3", shadowOf((android.webkit.WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void tapOnCollapsedViewOpensItsOwnPushAndKeepsOtherNotifications() throws Exception {
        Notification n = push("{\"url\":\"/pages/a1\"}");
        push("{\"url\":\"/pages/a5\"}");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        PAActivity pa = Robolectric.buildActivity(PAActivity.class, tap).create().get();
        assertEquals(2, shadowOf(notifications()).size());
        waitUntil(() -> requests("POST /sdk/recommendations/registerClickAndGetUrl").size() == 1);
        assertTrue(requests("POST /sdk/recommendations/registerClickAndGetUrl").get(0).contains("\"click_type\":\"SmallView\""));
        assertEquals("/pages/a1", shadowOf(pa).getNextStartedActivity().getStringExtra("articleUrl"));
    }

    @Test
    public void withoutManifestMetaDataRegisterStopsAndPushesStillNotify() throws Exception {
        waitUntil(() -> requests("POST /sdk/devices/register").size() == 1);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = null;
        ZalleFen.register(app());
        Notification n = push("{\"url\":\"/pages/a1\"}");
        assertEquals(app().getApplicationInfo().icon, n.icon);
        assertEquals(1, requests("POST /sdk/devices/register").size());
    }
}
