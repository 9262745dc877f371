package mobi.zallefen.us.pushappsnews.interfaces;

/**
 * There are two overloads: one with a result object and one with only the HTTP and app codes.
 */
public interface HttpCallback {
    void callback(int httpCode, int appCode);
    void callback(int httpCode, int appCode, Object data);
}
