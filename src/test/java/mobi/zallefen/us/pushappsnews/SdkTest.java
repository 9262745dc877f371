package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.util.Calendar;

import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.ZalleFen;
import mobi.zallefen.contentnetwork.utils.PASharedData;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Start-up registration and the SDK's public calls. */
public class SdkTest extends AppTestBase {

    @Test
    public void startRegistersDeviceWithPushTokenAndSdkKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> requests("POST /app/devices/register").size() == 1 && requests("POST /sdk/devices/register").size() == 1);
        String token = LocalDataManager.getPushToken(app);
        assertFalse(token.isEmpty());
        assertTrue(requests("POST /app/devices/register").get(0).contains("\"push_token\":\"" + token + "\""));
        assertTrue(requests("POST /sdk/devices/register").get(0).contains("X-SDK-Key=YOUR_SDK_KEY"));
    }

    @Test
    public void registerSendsAgainOnlyAfterFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> requests("POST /sdk/devices/register").size() == 1);
        ZalleFen.register(app);
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(1, requests("POST /sdk/devices/register").size());

        PASharedData.getInstance(app).setPrefLong("KEY_LAST_REGISTERED_DATE",
                Calendar.getInstance().getTimeInMillis() - 6 * 60 * 1000);
        ZalleFen.register(app);
        // no advertising id here, which counts as a change
        waitUntil(() -> requests("POST /sdk/devices/register").size() == 2);
    }

    @Test
    public void trackUrlViewDeviceIdAndLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", ZalleFen.getDeviceId());
        ZalleFen.trackUrlView("/pages/a7");
        waitUntil(() -> requests("POST /sdk/events/trackUrlView").size() == 1);
        assertTrue(requests("POST /sdk/events/trackUrlView").get(0).contains("\"device_id\":\"device-1\""));

        PARecommendationsListener ignore = new PARecommendationsListener() {
            @Override
            public void onZalleFenRecommendationsSuccess(PARecommendationsResponse response) {
            }

            @Override
            public void onZalleFenRecommendationsFailure(PARecommendationsResponse response) {
            }
        };
        ShadowLog.clear();
        ZalleFen.getRecommendations("T", "M", "/pages/a1", null, 2, ignore);
        assertTrue(ShadowLog.getLogsForTag("ZalleFenSDK").isEmpty());
        ZalleFen.setLogsEnabled(true);
        ZalleFen.getRecommendations("T", "M", "/pages/a1", null, 2, ignore);
        ZalleFen.setLogsEnabled(false);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZalleFenSDK")) {
            logged |= item.msg.equals("Going to fetch recommendations");
        }
        assertTrue(logged);
        waitUntil(() -> requests("POST /sdk/recommendations/fetch").size() == 2);
    }
}
