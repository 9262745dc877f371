package mobi.zallefen.contentnetwork.utils;

/**
 * A class that holds configuration values.
 */
@SuppressWarnings("unused")
public class PAConfig {

	public static final String VERSION = "1.2";

	/**
	 * Represents the different push providers that the ContentNetwork SDK supports
	 */
	@SuppressWarnings("unused")
	public static class PushProvider {
		/**
		 * Values returned by PAGeneralUtils.getCurrentPushProvider; NONE means neither push SDK
		 * class was found.
		 */
		public static final int NONE = 0, PUSH_WOOSH = 1, PUSH_APPS = 2;
	}

	/**
	 * Holds flag status for logging
	 */
	public static final boolean DEBUG = false;
}
