/*
 * Reads typed values from the app's own manifest meta-data and detects which push SDK is bundled
 * by trying to load known classes at runtime, returning one of the PAConfig.PushProvider codes.
 */
package mobi.zallefen.contentnetwork.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * General utilities for the SDK
 */
public class PAGeneralUtils {

    /**
     * Returns the string under pushKey, or null when the app has no meta-data bundle or the key is
     * absent; the empty string is returned only when the package lookup fails.
     */
    public static String getStringFromMetaDataByKey(String pushKey, Context context) {
        String data = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            data = bundle == null ? null : bundle.getString(pushKey);
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.log(e.getMessage());
        }

        return data;
    }

    /**
     * Returns 0 when the key or bundle is missing and also when the lookup fails, so a stored
     * value of 0 cannot be told apart from absence.
     */
    public static int getResourceFromMetaDataByKey(String pushKey, Context context) {
        int data = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            data = bundle == null ? 0 : bundle.getInt(pushKey);
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.log(e.getMessage());
        }

        return data;
    }

    /**
     * The first class name wins if both are present; the second is tried only after the first
     * fails to load, and NONE is returned when neither loads.
     */
    public static int getCurrentPushProvider() {
        int provider = PAConfig.PushProvider.NONE;
        try {
            Class.forName("com.arellomobile.android.push.PushManager");
            provider = PAConfig.PushProvider.PUSH_WOOSH;
        } catch (ClassNotFoundException e) {
            PALogger.log("No PushWoosh SDK found, going to check for ZalleFen");
            try {
                Class.forName("com.groboot.zallefen.PushManager");
                provider = PAConfig.PushProvider.PUSH_APPS;
            } catch (ClassNotFoundException e1) {
                PALogger.log("No ZalleFen SDK found");
            }
        }
        return provider;
    }
}
