package mobi.zallefen.contentnetwork.exceptions;

public class PANotificationMissindIdException extends Exception {

	private static final long serialVersionUID = -3601207858929620728L;

	/**
	 * Thrown by getIdentifier when no resource named "zallefen_" plus nameOfId exists.
	 */
	public PANotificationMissindIdException(String nameOfId) {
		super("Did you removed object id: " + nameOfId + " from the xml layout?");
	}
}
