/*
 * Performs one JSON POST off the main thread and, if a listener was given, reports the result on
 * the main thread. doInBackground sets statusCode and returns the raw body; onPostExecute parses
 * that body and passes the status, any message field and the parsed object to the listener.
 */
package mobi.zallefen.contentnetwork.webservice;

import android.os.AsyncTask;

import mobi.zallefen.contentnetwork.utils.PALogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @see PostSender
 */
class PostSenderTask extends AsyncTask<Void, Void, String> {
	String url;
	String data;
	String sdkKey;
	PostSenderListener listener;
	/**
	 * Stays 0 if the request fails before a status is read; onPostExecute reads it only after
	 * doInBackground has run.
	 */
	int statusCode = 0;
	String errorMessage = null;

	PostSenderTask(String url, String data, String sdkKey){
		this.url = url;
		this.data = data;
		this.sdkKey = sdkKey;
	}
	
	PostSenderTask(String url, String data, String sdkKey, PostSenderListener listener){
		this.url = url;
		this.data = data;
		this.sdkKey = sdkKey;
		this.listener = listener;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(this.listener != null){
			try {
				JSONObject object = new JSONObject(result);
				// A message field becomes errorMessage whatever the status, including 200.
				if(object.has("message")){
					errorMessage = object.getString("message");
				}
				listener.response(statusCode, errorMessage, object);
			} catch (Exception e) {
				e.printStackTrace();
				// A null body from a failed request, or text that is not JSON, ends up here, and
				// the listener is still called with a null object.
				listener.response(statusCode, errorMessage, null);
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		PALogger.log("the url is " + url);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("X-SDK-Key", sdkKey);
		HttpResponse response = null;
		String responseString = null;
		
		try {
			if (data != null) {
				ByteArrayEntity postDataString = new ByteArrayEntity(data.getBytes("UTF8"));
				request.setEntity(postDataString);
			}
			PALogger.log("data " + data);
			response = httpClient.execute(request);
			
			responseString = EntityUtils.toString(response.getEntity());
			statusCode = response.getStatusLine().getStatusCode();
			
			PALogger.log("response " + responseString);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseString;
	}	
}
