/*
 * Holds one server request: an app key, an arbitrary payload object and a list of URL name-value
 * parameters. Each is exposed both as a public field and through a getter and setter.
 */
package mobi.zallefen.us.pushappsnews.models.api;

import java.util.List;

import org.apache.http.NameValuePair;

public class ServerRequest {
    public String appKey;
    public Object Data;
    public List<NameValuePair> urlParams;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        // The payload field is named Data with a capital D, so this assignment writes the field
        // without needing this.
        Data = data;
    }

    public List<NameValuePair> getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(List<NameValuePair> urlParams) {
        this.urlParams = urlParams;
    }
}
