package mobi.zallefen.contentnetwork.utils;

import android.util.Log;

/**
 * Simple logger wrapper
 */
public class PALogger {
    /**
     * Off by default, so log() prints nothing until setLogsEnabled(true) is called.
     */
    private static boolean logsEnabled = false;
    private static final String LOG_PREFIX = "ZalleFenSDK";

    /**
     * Sets whether to log on logcat or not
     *
     * @param logsEnabled
     */
    public static void setLogsEnabled(boolean logsEnabled) {
    	PALogger.logsEnabled = logsEnabled;
    }
    
    /**
     * Logs a message on logcat
     *
     * @param msg
     */
    public static void log(String msg) {
    	if(PALogger.logsEnabled){
    		Log.i(LOG_PREFIX, msg);
    	}
    }
    
    /**
     * Logs an error message on logcat
     *
     * @param msg
     */
    public static void logError(String msg) {
        // Errors are written whatever logsEnabled holds.
        Log.e(LOG_PREFIX, msg);
    }
}
