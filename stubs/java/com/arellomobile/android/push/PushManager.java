/*
 * Compile-only stand-in for Pushwoosh's PushManager, which this app does not bundle. The build
 * deletes its class after compiling, so at run time PAGeneralUtils finds the app's own push SDK.
 */
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
    public static String getPushwooshHWID(Context context) {
        throw new UnsupportedOperationException("Pushwoosh is not bundled");
    }
}
