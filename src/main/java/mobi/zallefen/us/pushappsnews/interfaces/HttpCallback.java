package mobi.zallefen.us.pushappsnews.interfaces;

/**
 * There are two overloads: one with a result object and one with only the status code.
 */
public interface HttpCallback {
    void callback(int callFrom, int statusCode);
    void callback(int callFrom, int statusCode, Object data);
}
