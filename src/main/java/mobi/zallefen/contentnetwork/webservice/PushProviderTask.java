/*
 * Adds no behaviour: it hands url and body to PostSenderTask with null as the third argument.
 */
package mobi.zallefen.contentnetwork.webservice;

/**
 * Posts a JSON body to a push provider's url in the background, without an SDK key or listener.
 */
public class PushProviderTask extends PostSenderTask {

	public PushProviderTask(String url, String data) {
		super(url, data, null);
	}
}
