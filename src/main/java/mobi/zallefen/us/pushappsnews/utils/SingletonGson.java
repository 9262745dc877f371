/*
 * Holds one default-configured Gson, created when the class loads; every caller gets that same
 * object.
 */
package mobi.zallefen.us.pushappsnews.utils;

import com.google.gson.Gson;

/**
 * One Gson for the API's JSON and the stored objects.
 */
public class SingletonGson {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
