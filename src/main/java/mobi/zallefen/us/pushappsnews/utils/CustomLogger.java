/*
 * Writes debug lines to the Android log under the caller's tag or a fixed default. Exceptions are
 * reported to the analytics app tracker as non-fatal hits.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomLogger {
    private static final String TAG = "ZalleFenNews";

    public static void log(String tag, String s){
        Log.d(tag, s);
    }

    public static void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * The TAG parameter hides the class constant, so the caller's tag is used here. The full stack
     * trace is rendered to a string and sent after that tag and a colon.
     */
    public static void logException(String TAG, Exception e) {
        Tracker t = AnalyticsUtils.getInstance().getTracker(AnalyticsUtils.TrackerName.APP_TRACKER);
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String trace = writer.toString();
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(TAG + ":" + trace)
                .setFatal(false)
                .build());
    }

}
