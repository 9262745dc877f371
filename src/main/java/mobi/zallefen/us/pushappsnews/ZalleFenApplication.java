/*
 * Sets up process-wide services once when the process starts. These are crash reporting (when
 * TRACK_EXCEPTIONS is true), analytics, the content network, the push SDK and the image loader,
 * followed by device registration with the app's server. The push setup saves each new push token
 * locally and turns each incoming message into a notification. With recommendations, that
 * notification comes from the content network. When the payload asks for none or the fetch fails,
 * a plain notification carries the article URL as the "articleUrl" extra that MainActivity reads.
 * register runs last, after PushManager.init, because it reads the stored push token and both SDK
 * versions.
 */
package mobi.zallefen.us.pushappsnews;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.groboot.zallefen.ZalleFenMessageInterface;
import com.groboot.zallefen.ZalleFenRegistrationInterface;
import com.groboot.zallefen.PushManager;
import com.groboot.zallefen.SendTagResponseListener;
import com.groboot.zallefen.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

import java.util.Random;

import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.ZalleFen;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.us.pushappsnews.communication.ServerManager;
import mobi.zallefen.us.pushappsnews.interfaces.HttpCallback;
import mobi.zallefen.us.pushappsnews.models.api.Device;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.utils.Constants;
import mobi.zallefen.us.pushappsnews.utils.DeviceUtils;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;
import mobi.zallefen.us.pushappsnews.utils.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalleFenApplication extends Application {

    public static final boolean DEBUG = false;
    /**
     * When true, Crashlytics is started through Fabric as the first step of onCreate, before any
     * other SDK is set up.
     */
    public static final boolean TRACK_EXCEPTIONS = true;

    @Override
    public void onCreate() {
        super.onCreate();
        if (TRACK_EXCEPTIONS) {
            Fabric.with(this, new Crashlytics());
        }

        initAnalytics();

        initContentNetwork();

        initZalleFen();

        initImageLoader();

        initCrucialData();
    }

    private void initAnalytics() {
        AnalyticsUtils.init(getApplicationContext());
    }

    private void initContentNetwork(){
        ZalleFen.register(this);
    }

    private void initZalleFen() {

        // configure ZalleFen Push SDK
        String projectId = "YOUR_GCM_PROJECT_ID";


        // token for the existing app
        String zalleFenToken = "YOUR_ZALLEFEN_TOKEN";


        // Every later PushManager call in this class goes through getInstance with the application
        // context after this init.
        PushManager.init(getApplicationContext(),projectId,zalleFenToken);

        PushManager.getInstance(getApplicationContext()).setShouldStartIntentAsNewTask(false);


        // register for registration events which gives you the push token. without push token the user can
        // not receive notifications.
        PushManager.getInstance(getApplicationContext()).registerForRegistrationEvents(new ZalleFenRegistrationInterface() {
            @Override
            public void onRegistered(Context context, String pushToken) {
                // store the push token locally
                LocalDataManager.storePushToken(pushToken,getApplicationContext());
            }

            @Override
            public void onUnregistered(Context context, String gcmToken) {
                // called when the app unregistered for push notifications
            }

            @Override
            public void onError(Context context, String error) {
                // called on error
            }
        });

        PALogger.log(PushManager.getInstance(getApplicationContext()).getDeviceId());


        // register for notification event which gives you an intent with bundle that contains all the necessary data
        // from the push notification
        PushManager.getInstance(getApplicationContext()).registerForMessagesEvents(new ZalleFenMessageInterface() {
            @Override
            public void onMessage(Context ctx, final Intent intent) {

                // The extras hold the title, the message text and an optional JSON string under
                // EXTRA_DATA, whose "image", "url" and "no-recommendations" keys are read below.
                final Bundle data = intent.getExtras();


                final String message = data.getString(PushManager.NOTIFICATION_MESSAGE_KEY);
                final String title = data.getString(PushManager.NOTIFICATION_TITLE_KEY);
                String customJSON = data.getString(PushManager.EXTRA_DATA);

                // articleUrl starts empty rather than null, so it stays empty when the JSON has no
                // "url". If the string itself fails to parse, jsonObject stays null, which sends
                // the message down the recommendations branch.
                JSONObject jsonObject = null;
                String imageUrl = null;
                String articleUrl = "";

                if (customJSON != null ) {
                    try {
                        jsonObject = new JSONObject(customJSON);
                        if (jsonObject.has("image")) {
                            imageUrl = jsonObject.getString("image");
                        }
                        if (jsonObject.has("url")) {
                            articleUrl = jsonObject.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The presence of the "no-recommendations" key alone picks this branch; its value
                // is never read.
                if (jsonObject!= null && jsonObject.has("no-recommendations")) {
                    if (articleUrl != null && articleUrl.length() > 0) {
                        data.putString("articleUrl", articleUrl);
                    }
                    // nextInt(290) yields 0 to 289, so the value passed is between 1 and 290.
                    PushManager.buildNotification(data,getApplicationContext(), new Random().nextInt(290)+1);

                } else {
                    // Final copies let the anonymous listener below capture the image and article
                    // URLs.
                    final String recommendationImageUrl = imageUrl;
                    final String recommendationArticleUrl = articleUrl;
                    // The number of recommendations to request comes from the locally stored
                    // setting.
                    int amount = LocalDataManager.getRecommendationAmount(getApplicationContext());
                    // On failure, the plain notification is built from a copy of the original
                    // extras, with the "articleUrl" extra as in the branch above.
                    ZalleFen.getRecommendations(title, message, articleUrl, recommendationImageUrl,
                            amount, new PARecommendationsListener() {
                                @Override
                                public void onZalleFenRecommendationsSuccess(PARecommendationsResponse recommendations) {
                                    PALogger.log("Succeeded on getting the recommendations for current push notification");

                                    // The notification reuses the original extras bundle together
                                    // with the fetched recommendations.
                                    ZalleFen.showPushNotificationWithRecommendation(title,message,recommendationArticleUrl,recommendationImageUrl, "", data, recommendations);
                                }

                                @Override
                                public void onZalleFenRecommendationsFailure(PARecommendationsResponse errorResponse) {
                                    PALogger.log("ZalleFen Error: status code " + errorResponse.getStatusCode() + " with message - " + errorResponse.getErrorMessage());
                                    Bundle failureData = intent.getExtras();
                                    if (recommendationArticleUrl != null && recommendationArticleUrl.length() > 0) {
                                        failureData.putString("articleUrl", recommendationArticleUrl);
                                    }
                                    // As above, the random value passed is between 1 and 290.
                                    PushManager.buildNotification(failureData,getApplicationContext(), new Random().nextInt(290)+1);
                                }
                            });
                }


            }
        });


        // FIRST_LAUNCH defaults to true and is cleared before the tag is sent, so this block runs
        // on the first launch only. The send result is ignored, which means a failed send is not
        // repeated later. Setting PUSH_OPENED here is what makes MainActivity send "PushOpened" =
        // true on later push opens.
        if (SharedData.getInstance(getApplicationContext()).getPrefBoolean(Constants.SharedPrefsKeys.FIRST_LAUNCH, true)) {
            SharedData.getInstance(getApplicationContext()).setPrefBoolean(Constants.SharedPrefsKeys.FIRST_LAUNCH, false);

            Tag pushOpenedTag = new Tag("PushOpened", false);
            PushManager.getInstance(getApplicationContext()).sendTag(new SendTagResponseListener() {
                @Override
                public void response(boolean success, String message) {
                }
            }, pushOpenedTag);

            SharedData.getInstance(getApplicationContext()).setPrefBoolean(Constants.SharedPrefsKeys.PUSH_OPENED, true);
        }
    }

    /**
     * Images are cached in memory and on disk and fade in over 1000 ms. The disk cache is cleared
     * right after init, so each process start begins with no stored images on disk.
     */
    private void initImageLoader() {

        // init universal image loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearDiskCache();
    }


    /**
     * Publishers stored from an earlier run are cleared first. ServerManager.init must come before
     * register, which reaches the server through ServerManager.getInstance().
     */
    private void initCrucialData() {

        LocalDataManager.clearPublishers(getApplicationContext());

        ServerManager.init(getApplicationContext());

        // register the device with the server
        register();
    }

    private void getPublishers() {
        ServerManager.getInstance().getPublishers(DeviceUtils.getDeviceId(getApplicationContext()), new HttpCallback() {
            @Override
            public void callback(int httpCode, int appCode) {
            }

            @Override
            public void callback(int httpCode, int appCode, Object data) {

            }
        });
    }

    /**
     * Reuses the locally stored Device if there is one, otherwise creates a new one. It overwrites
     * each field listed below on every launch, stores the result and sends it to the server. Both
     * callbacks ignore the server's reply.
     */
    private void register() {
        Device device = LocalDataManager.getDevice(getApplicationContext());
        if (device == null) {
            device = new Device();
        }

        device.store_identifier = DeviceUtils.getPackageName(getApplicationContext());
        device.android_id = DeviceUtils.getAndroidId(getApplicationContext());
        device.app_version = DeviceUtils.getAppVersion(getApplicationContext());
        device.country = DeviceUtils.getDeviceCountry();
        device.device_description = DeviceUtils.getDeviceType();
        device.device_id = DeviceUtils.getDeviceId(getApplicationContext());
        device.imei = DeviceUtils.getIMEI(getApplicationContext());
        device.ip = DeviceUtils.getIPAddress(true);
        device.language = DeviceUtils.getDeviceLanguage();
        device.os_version = String.valueOf(DeviceUtils.getOSVersion());
        // The token is read from local storage, where onRegistered saves it, rather than from the
        // push SDK.
        device.push_token = LocalDataManager.getPushToken(getApplicationContext());
        device.zallefen_v1_sdk_version = PushManager.getInstance(getApplicationContext()).getSDKVersion();
        device.zallefen_v2_sdk_version = ZalleFen.getSdkVersion();
        device.timezone = DeviceUtils.getTimeZoneDescription();
        device.utc_offset = DeviceUtils.getTimeZoneOffset();

        //store device locally
        LocalDataManager.storeDevice(device, getApplicationContext());

        ServerManager.getInstance().register(device, new HttpCallback() {
            @Override
            public void callback(int httpCode, int appCode) {

            }

            @Override
            public void callback(int httpCode, int appCode, Object data) {

            }
        });
    }
}
