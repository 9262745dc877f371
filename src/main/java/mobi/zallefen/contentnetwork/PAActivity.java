/*
 * Handles a tap on one of the SDK's notifications and then passes the user on to the app's own
 * launch activity. onCreate and onNewIntent both hand the intent extras to handleMessage.
 * handleMessage reports the click through ZalleFen.registerArticleClick and, for PushWoosh or
 * ZalleFen pushes, posts an open event in the background with executeTask. For recommendation or
 * main-layout clicks it clears every notification. It then starts the launch intent with the same
 * extras. Any exception is logged, and the activity finishes whether or not these steps succeeded.
 */
package mobi.zallefen.contentnetwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.arellomobile.android.push.PushManager;

import mobi.zallefen.contentnetwork.notifications.PANotificationButtonClick;
import mobi.zallefen.contentnetwork.utils.PAConfig;
import mobi.zallefen.contentnetwork.utils.PAGeneralUtils;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.contentnetwork.webservice.PushProviderTask;

import org.json.JSONObject;

public class PAActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PALogger.log("onCreate");
		
		Bundle extras = this.getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so an empty Bundle is used
		// instead and the click is still reported and the app still opens.
		if (extras != null) {
			handleMessage(extras);
		} else {
			handleMessage(new Bundle());	
		}
	}
	
	private void handleMessage(Bundle extras) {
		/**
		 * Send notification open event
		 */
		try {
			PushProviderTask pt = null;
			
			//ZalleFen
			String articleId = extras.getString("articleId");
			// Missing ids are sent as empty strings, while articleUrl, clickType and alId are
			// passed on unchanged and may be null.
			if(articleId == null) {
				articleId = "";
			}
			
			String recommendationsId = extras.getString("not_id");
			if(recommendationsId == null) {
				recommendationsId = "";
			}
			
			String articleUrl = extras.getString("articleUrl");
			String clickType = extras.getString("clickType");
			// getInt returns 0 when the "index" key is absent.
			int index = extras.getInt("index");
			String alId = extras.getString("alId");
			
			ZalleFen.registerArticleClick(articleUrl, articleId, clickType, index, alId, recommendationsId);
			
			// PushProvider
			int pushProviderType = PAGeneralUtils.getCurrentPushProvider();
			
			// Only PushWoosh and ZalleFen send an open event to a push provider. Any other value
			// skips straight to the launch.
			switch (pushProviderType) {
				case PAConfig.PushProvider.PUSH_WOOSH:
					JSONObject jsonHeader = new JSONObject();
					JSONObject jsonRequest = new JSONObject();
					
					//PUSHWOOSH 
					jsonRequest.put("application", PAGeneralUtils.getStringFromMetaDataByKey("PW_APPID", getApplicationContext()));
					jsonRequest.put("hwid", PushManager.getPushwooshHWID(getApplicationContext()));
					jsonRequest.put("hash", extras.get("p"));
				
					jsonHeader.put("request", jsonRequest);
					
					pt = new PushProviderTask("https://cp.pushwoosh.com/json/1.3/pushStat", jsonHeader.toString());
					executeTask(pt);
					
					break;
				case PAConfig.PushProvider.PUSH_APPS:
					String notId = extras.getString("Id");
					if(notId == null) {
						notId = "";
					}
					
					JSONObject body = new JSONObject();
					body.put("NotificationId", notId);
					body.put("AppToken", com.groboot.zallefen.PushManager.getInstance(getApplicationContext()).getZalleFenAppToken());
					body.put("DeviceId", com.groboot.zallefen.PushManager.getInstance(getApplicationContext()).getDeviceId());
					body.put("OSVersion", "" + android.os.Build.VERSION.SDK_INT);
					body.put("Layout", "");
					
					// The push.base.url system property can replace the default base address.
					pt = new PushProviderTask(System.getProperty("push.base.url", "https://ws.zallefen.mobi") + "/User/NotificationOpened", body.toString());
					executeTask(pt);
					
					break;
			}
			
			try {
				// A null clickType throws here, and this inner catch logs it so that the launch
				// below still runs.
				if(clickType.equals(PANotificationButtonClick.PARecommendationClick) ||
					clickType.equals(PANotificationButtonClick.PAMainLayoutClick)) {
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancelAll();
				}
			} catch (Exception e) {
				PALogger.log(e.getMessage());
			}
			
			String packageName = getPackageName();
			Intent pushActivity = getPackageManager().getLaunchIntentForPackage(packageName);
			// The launch activity receives the same extras that this activity was opened with.
			pushActivity.putExtras(extras);
			// CLEAR_TOP with SINGLE_TOP reuses a running instance of the launch activity rather
			// than stacking a new one on top.
			pushActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(pushActivity);
		} catch (Exception e) {
			PALogger.log(e.getMessage());
		}
		// Runs even after a failure above, so this activity never stays open.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PALogger.log("onNewIntent");
		
		Bundle extras = intent.getExtras();
		// Unlike onCreate, an intent with no extras is ignored here and nothing is reported.
		if (extras != null) {
			handleMessage(extras);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void executeTask(PushProviderTask pt) {
		// executeOnExecutor exists only from API 11. THREAD_POOL_EXECUTOR lets the request run
		// alongside other AsyncTasks instead of queuing behind them on the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			pt.execute();
		}
	}
}
