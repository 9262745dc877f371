/*
 * Wraps one SharedPreferences file, opened in MODE_PRIVATE, behind typed getters and setters.
 * storeObject writes an object as a JSON string under a key, getObject parses it back into the
 * requested class, and removeObject deletes the key. Every write uses apply, so later reads see
 * the new value at once while the disk write happens in the background.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's and the SDK's preferences, in one file. Objects are stored as JSON, so a list stored
 * here can be read back as an array of the same element type.
 */
public class SharedData {
    private static final String PREFS_NAME = "ZalleFenNews";
    private static SharedData instance;
    private Context appContext;
    private SharedPreferences prefs;

    /**
     * One instance for the application context it was made with.
     */
    public static synchronized SharedData getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The comparison is by identity. When a different application context arrives, for example
        // from a newly built Application, a fresh instance bound to that context replaces the
        // cached one rather than keeping the old preferences.
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedData();
            instance.appContext = appContext;
            instance.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getPrefInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setPrefInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getPrefLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setPrefLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getPrefString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void storeObject(String key, Object object) {
        setPrefString(key, SingletonGson.getInstance().toJson(object));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // Reads the key exactly as setPrefString wrote it. If the stored string is not valid JSON
        // for the type, Gson throws instead of returning null.
        return json == null ? null : SingletonGson.getInstance().fromJson(json, type);
    }

    public void removeObject(String key) {
        prefs.edit().remove(key).apply();
    }
}
