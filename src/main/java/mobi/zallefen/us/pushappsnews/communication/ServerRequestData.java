/*
 * Holds one server call from start to finish: the inputs HttpRequestTask reads in its constructor
 * (url, JSON body, query params, app key, HTTP method type, call id) and the outcome it writes
 * back afterwards (HTTP code and parsed data). returnResult then gives that outcome to the stored
 * callback.
 */
package mobi.zallefen.us.pushappsnews.communication;

import java.util.List;

import mobi.zallefen.us.pushappsnews.interfaces.HttpCallback;

import org.apache.http.NameValuePair;

public class ServerRequestData
{
    String data;
    HttpCallback callbackRef;
    int methodId;
    int httpMethodType;
    String url;
    int httpCode;
    int appCode;
    String appKey;
    /**
     * The parsed response object. It stays null when the call did not produce one, which makes
     * returnResult use the two-argument callback.
     */
    Object returnData;
    List<NameValuePair> urlParams;

    public Object getReturnData()
    {
        return returnData;
    }

    public void setReturnData(Object returnData)
    {
        this.returnData = returnData;
    }

    /**
     * Clears only the body, callback and URL. After this, returnResult does nothing, because the
     * callback is null.
     */
    public void clear()
    {
        data = null;
        callbackRef = null;

        url = null;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getHttpCode()
    {
        return httpCode;
    }

    public void setHttpCode(int httpCode)
    {
        this.httpCode = httpCode;
    }

    /**
     * Does nothing without a callback. With parsed data it calls the three-argument form,
     * otherwise the two-argument form, passing this object's own httpCode and appCode fields.
     */
    public void returnResult()
    {
        if (callbackRef != null)
        {
            if (returnData != null)
            {
                callbackRef.callback(httpCode, appCode, returnData);
            }
            else
            {
                callbackRef.callback(httpCode, appCode);
            }
        }
    }

    /**
     * A null argument is ignored, so a callback set earlier is kept rather than removed.
     */
    public void setCallback(HttpCallback callback)
    {
        if (callback != null)
        {
            this.callbackRef = callback;
        }
    }

    public int getMethodId()
    {
        return methodId;
    }

    public void setMethodId(int methodId)
    {
        this.methodId = methodId;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public int getAppCode()
    {
        return appCode;
    }

    public void setAppCode(int appCode)
    {
        this.appCode = appCode;
    }

    public int getHttpMethodType()
    {
        return httpMethodType;
    }

    public void setHttpMethodType(int httpMethodType)
    {
        this.httpMethodType = httpMethodType;
    }

    public List<NameValuePair> getUrlParams()
    {
        return urlParams;
    }

    public void setUrlParams(List<NameValuePair> urlParams)
    {
        this.urlParams = urlParams;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }
}
