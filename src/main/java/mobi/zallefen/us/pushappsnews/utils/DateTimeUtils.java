/*
 * Turns a timestamp into an English phrase for how long ago it was, measured against the current
 * clock.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.content.Context;

import java.util.Date;

public class DateTimeUtils {
    private final static int SECOND_MILLIS  =(1000);
    private final static int MINUTE_MILLIS  =(60 * SECOND_MILLIS);
    private final static int HOUR_MILLIS    =(60 * MINUTE_MILLIS);
    private final static int DAY_MILLIS     =(24 * HOUR_MILLIS);

    public static String getTimeAgo(long time, Context ctx){
        String timeAgo;
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        final Date curDate = new Date();
        long now = curDate.getTime();
        // Times in the future and values of zero or below both fall back to Just now.
        if (time > now || time <= 0) {
            timeAgo = "Just now";
            return timeAgo;
        }
        // TODO: localize
        long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            timeAgo = "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timeAgo = "A minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates, so 49 minutes 59 seconds reads 49 minutes ago.
            timeAgo = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timeAgo = "An hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // For example, 170 minutes gives 2 hours ago. From 24 to 48 hours the result is
            // Yesterday, and 72 hours gives 3 days ago.
            timeAgo = diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            timeAgo = "Yesterday";
        } else {
            timeAgo = diff / DAY_MILLIS + " days ago";
        }
        return timeAgo;
    }
}
