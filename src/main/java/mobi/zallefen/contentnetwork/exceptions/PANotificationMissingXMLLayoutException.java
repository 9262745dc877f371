/*
 * Checked exception whose message asks whether the named notification layout resource was left out
 * of the app.
 */
package mobi.zallefen.contentnetwork.exceptions;

public class PANotificationMissingXMLLayoutException extends Exception {
	private static final long serialVersionUID = -4892126815612639040L;

	public PANotificationMissingXMLLayoutException(String templateName) {
		super("Did you forgot to add the layout: " + templateName + "?");
	}
}
