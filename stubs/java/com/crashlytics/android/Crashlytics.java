/*
 * Stand-in for the Crashlytics kit that Fabric.with is given.
 */
package com.crashlytics.android;

public class Crashlytics {
}
