/*
 * Callback through which a background post reports its status, message and parsed body.
 */
package mobi.zallefen.contentnetwork.webservice;

import org.json.JSONObject;

/**
 * 
 * @see PostSender
 */
public interface PostSenderListener {
	public void response(int httpStatusCode, String errorMessage, JSONObject jsonObject);
}
