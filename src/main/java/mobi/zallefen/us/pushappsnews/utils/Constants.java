/*
 * Groups the app's fixed values: an integer TIMEOUT, endpoint URLs, and numeric codes naming API
 * calls, HTTP methods and fragment types. It also holds shared-preference key strings and the app
 * key.
 */
package mobi.zallefen.us.pushappsnews.utils;

public class Constants {

    public static final int TIMEOUT = 10000;

    /**
     * These URL fields are instance fields, not static, so callers must create new ApiUrls().
     * BASE_URL comes from the api.base.url system property when it is set, otherwise from the
     * default.
     */
    public static class ApiUrls {
        public final String BASE_URL             = System.getProperty("api.base.url", "https://api.example/");
        /**
         * Each path is appended with no separator, so BASE_URL must end with a slash.
         */
        public final String GET_ARTICLES         = BASE_URL + "articles";
        public final String REGISTER             = BASE_URL + "devices/register";
        public final String UPDATE_PUBLISHERS    = BASE_URL + "publishers/updateDeviceSelection";
        public final String GET_PUBLISHERS       = BASE_URL + "publishers";
    }

    public static class API_Calls {
        public static final int REGISTER             = 1;
        public static final int GET_ARTICLES         = 2;
        public static final int UPDATE_PUBLISHERS    = 3;
        public static final int GET_PUBLISHERS       = 4;
    }

    public static class HttpMethodTypes {
        public static final int GET    = 1;
        public static final int POST   = 2;
        public static final int PUT    = 3;
        public static final int DELETE = 4;
    }

    public static class SharedPrefsKeys {
        public static final String FIRST_LAUNCH = "firstLaunch";
        public static final String PUSH_OPENED = "pushOpened";
    }

    public static final class FragmentTypes {
        public final static int MAIN = 1;
        public final static int ARTICLE = 2;
        public final static int SETTINGS = 3;
    }

    public static final String APP_KEY = "YOUR_APP_KEY";
}
