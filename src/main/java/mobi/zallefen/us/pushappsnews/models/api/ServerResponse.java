/*
 * Mutable result holder whose public fields also have setters. data is an untyped Object, so a
 * reader must cast it to whatever type that call parsed.
 */
package mobi.zallefen.us.pushappsnews.models.api;

/**
 * What HttpRequestTask hands back: the HTTP status, 1 for a body or 2 for a connection error, and
 * the parsed answer for calls that have one.
 */
public class ServerResponse {
    public int httpStatusCode;
    public int appCode;
    public Object data;

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
