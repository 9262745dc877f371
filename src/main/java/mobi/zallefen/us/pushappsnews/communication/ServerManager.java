package mobi.zallefen.us.pushappsnews.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.us.pushappsnews.interfaces.HttpCallback;
import mobi.zallefen.us.pushappsnews.models.api.Device;
import mobi.zallefen.us.pushappsnews.models.api.UpdateDeviceSelectionRequest;
import mobi.zallefen.us.pushappsnews.utils.Constants;
import mobi.zallefen.us.pushappsnews.utils.CustomLogger;
import mobi.zallefen.us.pushappsnews.utils.SharedData;
import mobi.zallefen.us.pushappsnews.utils.SingletonGson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Singleton that builds a ServerRequestData for each API call and runs it as an HttpRequestTask.
 */
public class ServerManager
{
    private static final String TAG = "ServerManager";

    HttpRequestTask task;
    boolean taskRunning;
    static ServerManager instance;
    Context appContext;
    HttpCallback mCallback;
    Gson gson;
    // urls
    static Constants.ApiUrls api_urls;
    SharedData sharedData;


    private ServerManager(Context c)
    {
        sharedData = SharedData.getInstance(c);
        gson = SingletonGson.getInstance();
        appContext = c;
    }

    /**
     * Returns null until init has run.
     */
    public static ServerManager getInstance()
    {
        return instance;
    }

    /**
     * Each call replaces the instance and the URL holder. Tasks already started keep the context
     * they were built with.
     */
    public static void init(Context c)
    {
        instance = new ServerManager(c);
        api_urls = new Constants.ApiUrls();
    }


    // --------------- private methods ----------------- //
    private ServerRequestData createCustomRequest(HttpCallback cb, int methodTypeConstant, int methodIdConstant, String url, Object data, List<NameValuePair> list)
    {
        ServerRequestData request = new ServerRequestData();
        request.setUrl(url);
        request.setCallback(cb);
        request.setMethodId(methodIdConstant);
        request.setHttpMethodType(methodTypeConstant);
        request.setAppKey(Constants.APP_KEY);
        // GET calls pass null data, which Gson writes as the string "null". Only POST and PUT send
        // the body.
        request.setData(gson.toJson(data));
        request.setUrlParams(list);
        return request;
    }
    /**
     * Tracks one task at a time. A running one is cancelled, and its thread interrupted, before
     * the new one starts; a cancelled AsyncTask skips onPostExecute, so its callback never fires.
     */
    private void handleRequest(ServerRequestData request)
    {
        if (task != null)
        {
            try
            {
                task.cancel(true);
                task = new HttpRequestTask(appContext, request);
                task.execute();
                taskRunning = true;
            }
            catch (Exception e)
            {
                CustomLogger.logException(TAG, e);
            }
        }
        else
        {
            try
            {
                task = new HttpRequestTask(appContext, request);
                task.execute();
            }

            catch (Exception e)
            {
                CustomLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Each request gets its own task on the shared thread pool so calls run in parallel. From
     * Honeycomb on, a plain execute() would run them one after another.
     */
    private void handleRequestOnDifferentThread(ServerRequestData request)
    {
        HttpRequestTask task = new HttpRequestTask(appContext, request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            task.execute();
        }
    }
    // ------------------------------------------------- //

    // ------------- public methods ------------------- //
    /**
     *  Registers a new device
     * @param device Device to be registered
     * @param cb Callback when registration finishes
     */
    public void register(Device device, HttpCallback cb)
    {
        // HttpRequestTask parses neither the register nor the update publishers answer, so their
        // callbacks get no payload.
        ServerRequestData serverRequestData = createCustomRequest(cb, Constants.HttpMethodTypes.POST, Constants.API_Calls.REGISTER, api_urls.REGISTER, device, null);
        handleRequestOnDifferentThread(serverRequestData);
    }

    /**
     *  Update publisher selection
     * @param deviceId Id of the device
     * @param publisherIds List of Publisher IDs to be updated
     * @param cb Callback when updating publisher ids finishes
     */
    public void updatePublishers(String deviceId, List<String> publisherIds, HttpCallback cb)
    {
        UpdateDeviceSelectionRequest req = new UpdateDeviceSelectionRequest();
        req.device_id = deviceId;
        req.selected_publishers = publisherIds;

        ServerRequestData serverRequestData = createCustomRequest(cb, Constants.HttpMethodTypes.POST, Constants.API_Calls.UPDATE_PUBLISHERS, api_urls.UPDATE_PUBLISHERS, req, null);
        handleRequestOnDifferentThread(serverRequestData);
    }

    /**
     *  Retrieves articles from selected publishers
     * @param deviceId Id of the device
     * @param limit Maximum number of articles to fetch
     * @param offset Offset of the first article to fetch
     * @param cb Callback when articles are received
     */
    public void getArticles(String deviceId, int limit, int offset, HttpCallback cb)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

        ServerRequestData serverRequestData = createCustomRequest(cb, Constants.HttpMethodTypes.GET, Constants.API_Calls.GET_ARTICLES, api_urls.GET_ARTICLES, null, params);
        handleRequestOnDifferentThread(serverRequestData);
    }

    /**
     *  Gets all available publishers
     * @param deviceId Id of the device
     * @param cb HttpCallback to the calling activity
     */
    public void getPublishers(String deviceId, HttpCallback cb)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));

        ServerRequestData serverRequestData = createCustomRequest(cb, Constants.HttpMethodTypes.GET, Constants.API_Calls.GET_PUBLISHERS, api_urls.GET_PUBLISHERS, null, params);
        handleRequestOnDifferentThread(serverRequestData);
    }

}
