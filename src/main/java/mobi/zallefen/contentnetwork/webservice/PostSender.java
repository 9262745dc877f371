/*
 * Builds JSON payloads from device data and posts them to the SDK backend on AsyncTask threads,
 * each carrying the SDK key in a header. register throttles itself through two stored preferences,
 * the last send time and the last payload sent. getRecommendations is the only public call that
 * wants an answer: its listener parses the body and re-posts the outcome to the main looper. The
 * click and view trackers only post and log.
 */
package mobi.zallefen.contentnetwork.webservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mobi.zallefen.contentnetwork.PARecommendation;
import mobi.zallefen.contentnetwork.PARecommendationsListener;
import mobi.zallefen.contentnetwork.PARecommendationsResponse;
import mobi.zallefen.contentnetwork.utils.PADeviceUtils;
import mobi.zallefen.contentnetwork.utils.PALogger;
import mobi.zallefen.contentnetwork.utils.PASharedData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the ability to post requests to the ContentNetwork webservice.
 */
public class PostSender {
	/**
	 * The base address can be overridden with the sdk.base.url system property; every endpoint
	 * below is built from it once, when the class loads.
	 */
	private static final String BASE_URL = System.getProperty("sdk.base.url", "https://mobile-ws.sdk-backend.example");
	private static final String REGISTER_URL = BASE_URL + "/devices/register";
	private static final String GET_RECOMMENDATIONS_URL = BASE_URL + "/recommendations/fetch";
	private static final String REGISTER_CLICK_URL = BASE_URL + "/recommendations/registerClickAndGetUrl";
	private static final String TRACK_URL_VIEW = BASE_URL + "/events/trackUrlView";
	/**
	 * Preference keys under which register keeps the time of its last send and the JSON payload it
	 * sent, used to skip repeat registrations.
	 */
	private static final String KEY_LAST_REGISTERED_DATE = "KEY_LAST_REGISTERED_DATE";
	private static final String KEY_LAST_REGISTERED_USER = "KEY_LAST_REGISTERED_USER";

	/**
	 * Builds the device profile, decides from the stored date and payload whether the server needs
	 * it again, and if so saves both and posts the profile in the background; any other exception
	 * is only logged.
	 */
	public static void register(String sdkKey, Context context){
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			jsonObject.put("store_identifier", PADeviceUtils.getPackageName(context));
			jsonObject.put("imei", PADeviceUtils.getIMEI(context));
			jsonObject.put("android_id", PADeviceUtils.getAndroidId(context));
			jsonObject.put("os_version", PADeviceUtils.getOSVersion());
			jsonObject.put("sdk_version", PADeviceUtils.getSdkVersion());
			jsonObject.put("app_version", PADeviceUtils.getAppVersion(context));
			jsonObject.put("timezone", PADeviceUtils.getTimeZoneDescription());
			jsonObject.put("utc_offset", PADeviceUtils.getTimeZoneOffset());
			jsonObject.put("language", PADeviceUtils.getDeviceLanguage());
			jsonObject.put("country", PADeviceUtils.getDeviceCountry());
			jsonObject.put("ip", PADeviceUtils.getIPAddress(true));
			jsonObject.put("device_description", PADeviceUtils.getDeviceType());
			// The advertising id lookup may throw, so it is wrapped on its own; a failure only
			// leaves ad_id out of the payload.
			try {
				jsonObject.put("ad_id", PADeviceUtils.getAdvertisingId(context));
			} catch (Exception e) {
				PALogger.log(e.getMessage());
			}
			
			// Check if we need to send
			boolean shouldSend = false;
			long lastRegisteredDate = PASharedData.getInstance(context).getPrefLong(KEY_LAST_REGISTERED_DATE, -1);			
			// -1 is the default returned when no date was ever saved, so it marks a first
			// registration.
			if(lastRegisteredDate == -1){
				// Initial registration
				shouldSend = true;
			}
			else{
				long millisSinceLastUpdate = Calendar.getInstance().getTime().getTime() - lastRegisteredDate;
				// toMinutes truncates, so a gap of 5 minutes 59 seconds gives 5 and nothing is
				// sent; a resend is considered only from 6 whole minutes on.
				if(TimeUnit.MILLISECONDS.toMinutes(millisSinceLastUpdate) > 5){ // 5 minutes
					// Check if anything changed. If not, don't do anything
					try {
						// An empty stored string makes the JSONObject constructor throw, and a
						// field missing from either object makes getString or get throw, so all of
						// these reach the catch below and force a send.
						String lastRegisteredUserJsonAsString = PASharedData.getInstance(context).getPrefString(KEY_LAST_REGISTERED_USER, "");
						JSONObject lastRegisteredUser = new JSONObject(lastRegisteredUserJsonAsString);
						
						if(lastRegisteredUser != null){
							// Fields are compared in a fixed order and the chain stops at the
							// first difference; if every field matches, shouldSend stays false and
							// nothing is posted.
							if(!jsonObject.getString("device_id").equals(lastRegisteredUser.get("device_id"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("store_identifier").equals(lastRegisteredUser.get("store_identifier"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("imei").equals(lastRegisteredUser.get("imei"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("android_id").equals(lastRegisteredUser.get("android_id"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("os_version").equals(lastRegisteredUser.get("os_version"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("sdk_version").equals(lastRegisteredUser.get("sdk_version"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("app_version").equals(lastRegisteredUser.get("app_version"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("timezone").equals(lastRegisteredUser.get("timezone"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("utc_offset").equals(lastRegisteredUser.get("utc_offset"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("language").equals(lastRegisteredUser.get("language"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("country").equals(lastRegisteredUser.get("country"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("ip").equals(lastRegisteredUser.get("ip"))){
								shouldSend = true;
							}
							else if(!jsonObject.getString("ad_id").equals(lastRegisteredUser.get("ad_id"))){
								shouldSend = true;
							}
						}
					} catch (Exception e) {
						// Might have gotten null, send it!
						shouldSend = true;
						PALogger.log(e.getMessage());
					}
					
				}
			}
			
			if(shouldSend){
				// The date and payload are stored before the request is queued, so the next call
				// compares against this payload whatever the post's outcome.
				PASharedData.getInstance(context).setPrefLong(KEY_LAST_REGISTERED_DATE, Calendar.getInstance().getTime().getTime());
				PASharedData.getInstance(context).setPrefString(KEY_LAST_REGISTERED_USER, jsonObject.toString());
				sendHttpRequestOnDifferentThread(REGISTER_URL, jsonObject.toString(), sdkKey);
			}
		} catch (Exception e) {
			PALogger.log(e.getMessage());
		}
	}
	
	/**
	 * Posts the article context and hands parsed recommendations to listener on the main thread,
	 * as success for HTTP 200 and failure otherwise; if building the request throws, the error is
	 * only logged and listener is never called.
	 */
	public static void getRecommendations(Context context, String sdkKey, String title, String text, String url, String image, int numberOfRecommendations, final PARecommendationsListener listener){
		try {
			// Cap the number of recommendations as allowed
			int numberToUse = numberOfRecommendations;
			// Only 2 and 3 are kept as given; any other count, such as 1 or 5, becomes 3.
			if(numberToUse < 2 || numberToUse > 3){
				numberToUse = 3;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			jsonObject.put("size", numberToUse);
			jsonObject.put("text", text);
			jsonObject.put("url", url);
			jsonObject.put("image", image);
			jsonObject.put("title", title);

			sendHttpRequestOnDifferentThread(GET_RECOMMENDATIONS_URL, jsonObject.toString(), sdkKey, 
				new PostSenderListener() {
					
					// Called from the task's onPostExecute; jsonObject is null when the body could
					// not be parsed as JSON.
					@Override
					public void response(final int statusCode, final String errorMessage, JSONObject jsonObject) {
						final ArrayList<PARecommendation> recommendations = new ArrayList<PARecommendation>();
						// A 200 reports success even when the body held no recommendations, giving
						// an empty list and an empty response id.
						if (statusCode == 200) {
							String notId = "";
							if (jsonObject != null) {
								if (jsonObject.has("recommendations")) {
									try {
										JSONArray recs = jsonObject.getJSONArray("recommendations");
										// Each field is copied only when present; a JSONException
										// part way through keeps the recommendations already
										// added.
										for (int i = 0; i < recs.length(); i++) {
											JSONObject tmp = recs.getJSONObject(i);
											PARecommendation recommendation = new PARecommendation();
											if (tmp.has("is_external")) {
												recommendation.setExternal(tmp.getBoolean("is_external"));
											}
											if (tmp.has("title")) {
												recommendation.setTitle(tmp.getString("title"));
											}
											if (tmp.has("url")) {
												recommendation.setUrl(tmp.getString("url"));
											}
											if (tmp.has("article_id")) {
												recommendation.setArticleId(tmp.getString("article_id"));
											}
											if (tmp.has("thumb_url")) {
												recommendation.setThumbUrl(tmp.getString("thumb_url"));
											}
											if (tmp.has("al_id")) {
												recommendation.setAlId(tmp.getString("al_id"));
											}
											recommendations.add(recommendation);
										}
									} catch (JSONException e) {
										PALogger.log(e.getMessage());
									}
								}
	
								if (jsonObject.has("not_id")) {
									try {
										notId = jsonObject.getString("not_id");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							final String recommendationResponseId = notId;
							
							// The callback is posted to a Handler on the main looper, so it runs
							// on the main thread in a later message.
							Handler mainHandler = new Handler(Looper.getMainLooper());
	
							Runnable myRunnable = new Runnable() {
								@Override
								public void run() {
									PARecommendationsResponse response = new PARecommendationsResponse(statusCode, errorMessage, recommendations, recommendationResponseId);
									listener.onZalleFenRecommendationsSuccess(response);
								}
							};
							mainHandler.post(myRunnable);
						}
						else{
							// Any other status, including the 0 left by a request that never got a
							// status, goes to the failure callback with an empty list and empty
							// response id.
							Handler mainHandler = new Handler(Looper.getMainLooper());
	
							Runnable myRunnable = new Runnable() {
								@Override
								public void run() {
									PARecommendationsResponse response = new PARecommendationsResponse(statusCode, errorMessage, recommendations, "");
									listener.onZalleFenRecommendationsFailure(response);
								}
							};
							mainHandler.post(myRunnable);
						}
					}
				});
			
		} catch (Exception e) {
			PALogger.log(e.getMessage());
		}
	}
	
	/**
	 * Reports a click on a recommendation, sending algorithmIdentifier under the same al_id key
	 * that getRecommendations reads; no listener is attached, so the outcome is only logged.
	 */
	public static void registerArticleClick(String sdkKey, Context context, String clickUrl, String articleId, String clickType, int index, String algorithmIdentifier, String recommendationResponseId){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			jsonObject.put("url", clickUrl);
			jsonObject.put("article_id", articleId);
			jsonObject.put("click_type", clickType);
			jsonObject.put("index", index);
			jsonObject.put("al_id", algorithmIdentifier);
			jsonObject.put("rec_id", recommendationResponseId);
			
			sendHttpRequestOnDifferentThread(REGISTER_CLICK_URL, jsonObject.toString(), sdkKey);
		} catch (Exception e) {
			PALogger.log(e.getMessage());
		}
	}
	
	/**
	 * Posts a view of url for this device; as with clicks, nothing is reported back to the caller.
	 */
	public static void trackUrlView(String sdkKey, Context context, String url){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			jsonObject.put("url", url);
			
			sendHttpRequestOnDifferentThread(TRACK_URL_VIEW, jsonObject.toString(), sdkKey);
		} catch (Exception e) {
			PALogger.log(e.getMessage());
		}
	}
	
    /**
     * Every background post in this class goes through here, so this choice of executor decides
     * whether posts can run in parallel.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void executeTask(PostSenderTask task){
    	// With honeycomb, we have to run in the threadpool to multithread
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute();
		}
    }

	static void sendHttpRequestOnDifferentThread(final String url, final String data, final String sdkKey, final PostSenderListener listener){
		PostSenderTask task = new PostSenderTask(url, data, sdkKey, listener);
		executeTask(task);
	}
	
	/**
	 * Variant without a listener: the response body is read and logged but delivered nowhere.
	 */
	static void sendHttpRequestOnDifferentThread(final String url, final String data, final String sdkKey){
		PostSenderTask task = new PostSenderTask(url, data, sdkKey);
		executeTask(task);
	}

	/**
	 * Posts synchronously on the calling thread and returns true only when a response arrived with
	 * status 200; an exception before the response leaves it null and yields false.
	 */
	static boolean sendHttpRequest(String url, String data, String sdkKey){
		boolean success = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("X-SDK-Key", sdkKey);
		HttpResponse response = null;
		
		try {
			if (data != null) {
				PALogger.log("the request is " + data);
				ByteArrayEntity postDataString = new ByteArrayEntity(data.getBytes("UTF8"));
				request.setEntity(postDataString);
			}

			// Send the request
			PALogger.log("the url is " + url);
			response = httpClient.execute(request);
			String strResponse = EntityUtils.toString(response.getEntity());
			
			// This parse only reformats the body for logging; a body that is not JSON is ignored
			// here.
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				PALogger.log("response: " + jsonObject.toString());
			} catch (Exception e) {}
			PALogger.log("the response is " + strResponse);
			
		}
		catch (Exception e1) {
			PALogger.log(e1.getMessage());
		}
		
		if(response != null){
    		if(response.getStatusLine().getStatusCode() == 200){
    			success = true;
    		}
    	}
		
		return success;
	}
}
