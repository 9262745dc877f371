package mobi.zallefen.contentnetwork;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import mobi.zallefen.contentnetwork.notifications.PANotificationButtonClick;
import mobi.zallefen.contentnetwork.notifications.PAPushNotificationBuilder;
import mobi.zallefen.contentnetwork.utils.PAConfig;
import mobi.zallefen.contentnetwork.utils.PADeviceUtils;
import mobi.zallefen.contentnetwork.utils.PAGeneralUtils;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.contentnetwork.utils.PASharedData;
import mobi.zallefen.contentnetwork.webservice.PostSender;

/**
 * Static entry point over one lazily created instance that holds the application context and the
 * SDK key.
 */
public class ZalleFen {
	private static ZalleFen mManager = null;
	
	private String mSdkKey;
	private Context mAppContext;

	/**
	 * Keeps the application context rather than the caller's. The key starts as the one saved by
	 * an earlier register, or empty.
	 */
	private ZalleFen(Context context) {
		mAppContext = context.getApplicationContext();
		mSdkKey = PASharedData.getInstance(mAppContext).getPrefString("SDK_KEY", "");
	}

	/**
	 * Registers the app for push notifications using the SDK key from the app manifest
	 * @param context The Activity in which context the method is called
	 */
	public static void register(Context context) {
		// The instance exists even when the manifest key is missing, so later calls run with the
		// saved or empty key.
		ZalleFen manager = getInstance(context);
		String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_SdkKey", context);
		if (sdkKey == null || sdkKey.length() == 0)
		{
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return;
		}

		// The key is saved before the background registration starts, so a later process start
		// loads it in the constructor.
		manager.internalInit(sdkKey);
		manager.register();
	}

	/**
	 * Get the ZalleFen common manager
	 * @param context An Activity which context will be used by the function
	 */
	public static ZalleFen getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (mManager == null) {
			mManager = new ZalleFen(context);
		}
		return mManager;
	}

	/**
	 * Get a list of recommendations for a specific push
	 * @param pushTitle The push title
	 * @param pushText The push text
	 * @param pushUrl The URL for which recommendations will be returned
	 * @param pushImage The push image
	 * @param numberOfRecommendations The number of recommendations to get
	 * @param listener Receives the recommendations response
	 */
	public static void getRecommendations(String pushTitle, String pushText, String pushUrl, String pushImage, int numberOfRecommendations, PARecommendationsListener listener) {
		// Without a prior getInstance or register, this returns without calling the listener.
		if (mManager == null)
		{
			PALogger.log("Register method must be call first");
			return;
		}
		
		// Below API 11 the failure callback runs at once, on the caller's thread.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			PALogger.log("ZalleFen recommendations are availabe to Android 3.0 and up devices");
			PARecommendationsResponse response = new PARecommendationsResponse(0, "ZalleFen recommendations are availabe to Android 3.0 and up devices", new ArrayList<PARecommendation>(),"");
			listener.onZalleFenRecommendationsFailure(response);
			return;
		}
		
		PALogger.log("Going to fetch recommendations");
		
		PostSender.getRecommendations(mManager.mAppContext, mManager.mSdkKey, pushTitle, pushText, pushUrl, pushImage, numberOfRecommendations, listener);
	}

	/**
	 * No-op; unregistering is not required
	 */
	public static void unregister() {
	}
	
	/**
	 * Set whether the console should print logs
	 * @param enabled true if logs should be shown, false otherwise
	 */
	public static void setLogsEnabled(boolean enabled) {
		PALogger.setLogsEnabled(enabled);
	}
	
	/**
	 * Add a push notification with bundle payload
	 * @param mainPushTitle Push title
	 * @param mainPushText Push text
     * @param mainPushUrl Push url
     * @param mainPushImage Push image
     * @param pushSound Push sound res name
     * @param mainPushBundle Bundle to pass arguments from payload with push notification
	 * @param recommendation PARecommendationsResponse for the push notification
	 */
	public static void showPushNotificationWithRecommendation(final String mainPushTitle, final String mainPushText, final String mainPushUrl, final String mainPushImage, final String pushSound, final Bundle mainPushBundle, final PARecommendationsResponse recommendation) {
		// Runs on a new thread and reads mManager, so register or getInstance must have been
		// called first.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The push text becomes the body. An empty title falls back to the app label.
				String contentTitle = mainPushTitle;

				if (contentTitle == null || contentTitle.length() == 0) {
					contentTitle = getDefaultNotificationTitle(mManager.mAppContext);
				}

				Intent launchIntent = new Intent();
				launchIntent.setClass(ZalleFen.mManager.mAppContext, PAActivity.class);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Marks a tap on the collapsed view. PAActivity reads clickType to decide whether
				// to cancel all notifications.
				launchIntent.setAction("small");
				launchIntent.putExtra("articleUrl", mainPushUrl);
				launchIntent.putExtra("clickType", PANotificationButtonClick.PAMainSmallViewClick);
				// PAActivity reports the recommendations answer's id with each click.
				launchIntent.putExtra("not_id", recommendation.getRecommendationResponseId());
				
				if(mainPushBundle != null) {
					Set<String> keys = mainPushBundle.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()){
						String key = it.next();
						// Payload keys are added after articleUrl and clickType, so they override
						// them. Every value becomes a string, so PAActivity's getInt("index")
						// reads a payload index as 0.
						launchIntent.putExtra(key, mainPushBundle.get(key).toString());
					}
				}
				
			    // The notification id is the request code, so each notification keeps its own
			    // PendingIntent and opens with its own extras.
			    int notificationId = new Random().nextInt(290) + 1;
			    PendingIntent intent = PendingIntent.getActivity(ZalleFen.mManager.mAppContext, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			    NotificationManager nm = (NotificationManager)ZalleFen.mManager.mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification.Builder notBuilder = new Notification.Builder(ZalleFen.mManager.mAppContext);
				notBuilder
					.setContentIntent(intent)
					.setSmallIcon(getNotificationSmallIcon(ZalleFen.mManager.mAppContext))
					.setLargeIcon(BitmapFactory.decodeResource(ZalleFen.mManager.mAppContext.getResources(), getApplicationIcon(ZalleFen.mManager.mAppContext)))
					.setTicker(contentTitle)
					.setContentTitle(contentTitle)
					.setContentText(mainPushText)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Notification.BigTextStyle style = new Notification.BigTextStyle();
					style.bigText(mainPushText);
					notBuilder.setStyle(style);
				}

				// Default vibration only when VIBRATE is granted and a vibrator service exists.
				if (checkIfVibrationExistsAndGranted(ZalleFen.mManager.mAppContext)) {
					notBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				}

				Notification n = notBuilder.build();
				// The sound is set on the built notification, after the builder's defaults are
				// applied.
				n.sound = addPushNotificationSound(ZalleFen.mManager.mAppContext, pushSound);
				
				//Attach big content view to notification if available
				PALogger.log("Going to check if device supports multi push.");
				
				// On API 16 and up, recommendation must not be null, because its list is read.
				if(canShowMultiPushNotifications()) {
					PALogger.log("This device supports multi push. Let's build it.");
					int smallIcon = getApplicationIcon(ZalleFen.mManager.mAppContext);
					
					PAPushNotificationBuilder.addBigContentView(ZalleFen.mManager.mAppContext, launchIntent, n, smallIcon, contentTitle, mainPushText, mainPushUrl, mainPushImage, mainPushBundle, recommendation.getRecommendations());
				}

				PALogger.log("Going to publish the notification to the device.");
				
				// The id is 1 to 290 (nextInt(290) gives 0–289). A repeated id replaces the
				// notification already shown under it.
				nm.notify(notificationId, n);
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * Called from PAActivity. It needs the instance, like trackUrlView and getDeviceId.
	 */
	protected static void registerArticleClick(String url, String articleId, String clickType, int index, String alId, String recommendationsId) {
		PostSender.registerArticleClick(mManager.mSdkKey, mManager.mAppContext, url, articleId, clickType, index, alId, recommendationsId);
	}
	

	public static void trackUrlView(String url) {
		PostSender.trackUrlView(mManager.mSdkKey, mManager.mAppContext, url);
	}

	public static String getDeviceId() {
		return PADeviceUtils.getDeviceId(mManager.mAppContext);
	}

	public static String getSdkVersion() {
		return PAConfig.VERSION;
	}

	private void internalInit(String sdkKey) {
		setSdkKey(sdkKey);
		PASharedData.getInstance(mAppContext).setPrefString("SDK_KEY", sdkKey);
	}

	private void register() {
		Runnable runnable = new Runnable() {
			public void run() {
				PostSender.register(mManager.mSdkKey, mManager.mAppContext);
			}
		};

		new Thread(runnable).start();
	}

	private void setSdkKey(String sdkKey) {
		this.mSdkKey = sdkKey;
	}

	/**
	 * Returns an empty string when the package info lookup fails.
	 */
	private static String getDefaultNotificationTitle(Context context) {
		String appName = "";
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;

		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (Exception ex) {}

		appName = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");

		return appName;
	}

	/**
	 * Icon order: the "pw_notification" drawable for PushWoosh, then the manifest meta-data icon,
	 * then the app icon. Resource lookups return 0 when the resource is not found.
	 */
	private static int getNotificationSmallIcon(Context context) {
		// If current push provider is Push Woosh - search for icon named 'pw_notification'
		int currentPushProvider = PAGeneralUtils.getCurrentPushProvider();
		if (currentPushProvider == PAConfig.PushProvider.PUSH_WOOSH) {
			int icon = mManager.mAppContext.getResources().getIdentifier("pw_notification", "drawable", mManager.mAppContext.getPackageName());
			if (icon != 0) return icon;
		}
			
		int metaDataIcon = PAGeneralUtils.getResourceFromMetaDataByKey("ZalleFen_NotificationIcon", context);
		return metaDataIcon != 0 ? metaDataIcon : getApplicationIcon(context);
	}

	private static int getApplicationIcon(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * True only when VIBRATE is granted and the system returns a vibrator service.
	 */
	private static boolean checkIfVibrationExistsAndGranted(Context context) {
		Vibrator vibrator = null;
		int res = context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE);
		boolean hasPermission = (res == PackageManager.PERMISSION_GRANTED);

		if (hasPermission) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		return vibrator != null;
	}

	private static Uri addPushNotificationSound(Context context, String sound) {
		if (sound == null || sound.length() == 0) {
			return Settings.System.DEFAULT_NOTIFICATION_URI;
		}

		int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());

		if (soundId != 0)
			return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);

		return Settings.System.DEFAULT_NOTIFICATION_URI;
	}
	
	/**
	 * Big content views on notifications need API 16.
	 */
	private static boolean canShowMultiPushNotifications() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
