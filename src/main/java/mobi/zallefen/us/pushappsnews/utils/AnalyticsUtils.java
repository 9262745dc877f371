/*
 * Keeps one static instance holding the context. getTracker creates each TrackerName's tracker on
 * first request from the ga_tracking_id string resource and caches it in the EnumMap. trackEvent
 * sends one event hit through APP_TRACKER. getInstance returns null until init has run, so a call
 * made before init fails with a NullPointerException.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

import mobi.zallefen.us.pushappsnews.R;

/**
 * Google Analytics trackers of the app, made on first use. init must run first (the Application
 * does it).
 */
public class AnalyticsUtils {

    public enum TrackerName {
        APP_TRACKER
    }

    private static AnalyticsUtils instance;
    private final Context context;
    private final EnumMap<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    private AnalyticsUtils(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new AnalyticsUtils(context);
    }

    public static AnalyticsUtils getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same name at once do not each create a
     * tracker. Every name is built from the same tracking id and differs only in which cached
     * tracker it returns.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }

    public void trackEvent(String category, String action, String label, long value) {
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
