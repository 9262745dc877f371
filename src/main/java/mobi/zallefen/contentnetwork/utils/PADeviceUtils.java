/*
 * Inherits the app's device lookups from DeviceUtils unchanged and adds only a static read of
 * PAConfig.VERSION.
 */
package mobi.zallefen.contentnetwork.utils;

import mobi.zallefen.us.pushappsnews.utils.DeviceUtils;

/**
 * The SDK's name for the app's device lookups, plus the SDK version that registration reports.
 */
public class PADeviceUtils extends DeviceUtils {

	public static String getSdkVersion() {
		return PAConfig.VERSION;
	}
}
