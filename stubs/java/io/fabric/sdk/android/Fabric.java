/*
 * Stand-in for Fabric, whose crash reporting service is not reached from here: it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
