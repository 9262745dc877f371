/*
 * Carries out one HTTP call described by a ServerRequestData and hands the outcome back through
 * that request's callback. The constructor copies url, body, app key, method type and query params
 * out of the request. doInBackground sends the call up to three times until it gets a 200, and for
 * the articles and publishers calls parses the JSON with the shared Gson and saves the result
 * through LocalDataManager. onPostExecute then writes the HTTP code and parsed object back into
 * the same request and fires its callback on the main thread. A run is judged a success (app code
 * 1) only when the body is non-empty and, for those two calls, parsing and saving also succeed.
 */
package mobi.zallefen.us.pushappsnews.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import mobi.zallefen.us.pushappsnews.models.api.GetArticlesResponse;
import mobi.zallefen.us.pushappsnews.models.api.GetPublishersResponse;
import mobi.zallefen.us.pushappsnews.models.api.ServerResponse;
import mobi.zallefen.us.pushappsnews.utils.Constants;
import mobi.zallefen.us.pushappsnews.utils.CustomLogger;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;
import mobi.zallefen.us.pushappsnews.utils.SharedData;
import mobi.zallefen.us.pushappsnews.utils.SingletonGson;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs one ServerRequestData off the main thread. It parses the body of the articles and
 * publishers calls, stores that result locally and returns it through the request's callback on
 * the main thread.
 */
public class HttpRequestTask extends AsyncTask<Void, Boolean, ServerResponse>
{
    private static final String TAG = "HttpRequestTask";
    /**
     * Static, so switching it affects every task. When true, each response code and full response
     * body is written to the log.
     */
    public static boolean SHOW_RESPONSE_LOGS = true;
    private Context context;
    ServerRequestData requestData;
    SharedData sharedData;
    private HttpClient mHttpClient;
    private String url;
    private String data;
    private int methodId;
    private String appKey;
    private int httpMethodType;

    private List<NameValuePair> urlParams;

    /**
     * Runs on the thread that creates the task. The request's fields are read here once, so
     * changing the request after construction does not change what is sent.
     */
    public HttpRequestTask(Context c, ServerRequestData requestData)
    {
        this.requestData = requestData;
        this.context = c;
        sharedData = SharedData.getInstance(c);
        url = requestData.getUrl();
        data = requestData.getData();
        methodId = requestData.getMethodId();
        appKey = requestData.getAppKey();
        httpMethodType = requestData.getHttpMethodType();
        urlParams = requestData.getUrlParams();

        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT);

        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT);

        mHttpClient = new DefaultHttpClient(httpParameters);
    }

    @Override
    protected ServerResponse doInBackground(Void... params)
    {
        // The single result object returned on every path. The initial app code stands until a
        // response is received.
        ServerResponse data = new ServerResponse();
        // 1 = success, 2 = connection error
        data.setAppCode(2);

        Response response = null;
        try
        {
            // Up to three attempts until the server answers with HTTP 200
            for (int i = 0; i < 3; i++)
            {
                response = sendRequest();
                // sendRequest never returns null, because it catches its own errors. Any status
                // other than 200, or a failed attempt, sends the call again, so three failures
                // keep the last attempt's codes. For example 0, 0, 200 stops on the third send.
                if (response.httpCode == 200)
                {
                    break;
                }
            }

            // The HTTP code is copied before the app-code check, so the callback sees it even when
            // the call failed.
            data.setHttpStatusCode(response.httpCode);
            data.setAppCode(response.appCode);

            // An app code other than 1 means an empty body, or an attempt that threw (app code 0).
            // No parsing or saving happens then.
            if (data.getAppCode() != 1)
            {
                return data;
            }

            String jsonString = "";
            if (response.data != null && response.data.length() > 0)
            {
                jsonString = response.data;
            }
            Gson gson = SingletonGson.getInstance();

            // Only those two calls attach a payload. Any other id returns with data unset, so the
            // callback gets its two-argument form.
            switch (methodId)
            {
                case Constants.API_Calls.GET_ARTICLES:
                {
                    // A body that does not match GetArticlesResponse throws here and ends in the
                    // catch below, with the app code set to 2 and the HTTP code already set.
                    GetArticlesResponse resp = gson.fromJson(jsonString, GetArticlesResponse.class);

                    // Saving happens before setData, so a failure while saving also leaves the
                    // result without data.
                    LocalDataManager.storeArticles(resp.articles, resp.offset, context);
                    LocalDataManager.storeArticlesOffset(resp.offset, context);

                    data.setData(resp);
                    return data;
                }
                case Constants.API_Calls.GET_PUBLISHERS:
                {
                    // Same flow as the articles case: parse, save locally, then attach the parsed
                    // object.
                    GetPublishersResponse resp = gson.fromJson(jsonString, GetPublishersResponse.class);

                    LocalDataManager.storePublishers(resp.publishers, context);

                    data.setData(resp);


                    return data;
                }
            }

            return data;
        }
        catch (Exception e)
        {
            // Catches parse and storage failures. The app code is forced to 2 while the HTTP
            // status code set earlier is kept.
            CustomLogger.logException(TAG, e);
            data.setAppCode(2);
            return data;
        }
    }

    /**
     * Runs on the main thread after doInBackground. It copies only the HTTP code and parsed data
     * into the request, and returnResult uses the data to pick the callback form.
     */
    @Override
    protected void onPostExecute(ServerResponse result)
    {
        // set type and return data
        requestData.setHttpCode(result.httpStatusCode);
        // set result data
        requestData.setReturnData(result.data);
        // return
        requestData.returnResult();

        super.onPostExecute(result);
    }

    /**
     * The outcome of one attempt. If an attempt throws before these are set, the defaults remain:
     * httpCode 0, appCode 0 and data null.
     */
    private class Response
    {
        public String data = null;
        public int httpCode = 0;
        public int appCode = 0;

    }

    /**
     * POST and PUT send data as a JSON body. Every other type is sent as GET.
     */
    private Response sendRequest()
    {
        CustomLogger.log("the url is " + url);
        Response result = new Response();

        if (httpMethodType == Constants.HttpMethodTypes.POST || httpMethodType == Constants.HttpMethodTypes.PUT)
        {
            try
            {
                // Create connection
                URL uri = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                // The read timeout comes from Constants, while the connect timeout is a fixed 15
                // seconds. The GET branch sets neither, so it uses the connection defaults.
                conn.setReadTimeout(Constants.TIMEOUT); // milliseconds
                conn.setConnectTimeout(15000); // milliseconds
                conn.setRequestMethod(httpMethodType == Constants.HttpMethodTypes.POST ? "POST" : "PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The app key goes in a custom header on both branches.
                conn.setRequestProperty("X-App-Key", appKey);

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("charset", "utf-8");

                //Write
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the JSON string prepared for the request. If it is null, write
                // throws and the attempt ends in the catch.
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                // Start connection
                conn.connect();

                // Take response code
                int response = conn.getResponseCode();
                if (SHOW_RESPONSE_LOGS)
                {
                    CustomLogger.log(TAG, "The response code is: " + response);
                }

                // Read response
                InputStream is = conn.getInputStream();
                String res = readStream(is);

                result.data = res;

                // The app code depends only on whether the body has text, not on the status. The
                // retry loop is what checks for 200.
                if (res != null && res.length() > 0)
                {
                    result.appCode = 1;
                    if (SHOW_RESPONSE_LOGS)
                    {
                        CustomLogger.log(TAG, "result: " + res);
                    }
                }
                else
                {
                    result.appCode = 2;
                }

                // getResponseCode returns the code already received, so this matches the value
                // logged above.
                result.httpCode = conn.getResponseCode();
                return result;
            }
            catch (Exception e)
            {
                CustomLogger.logException(TAG, e);
                return result;
            }
        }
        else
        {
            // Reached for GET and for any type other than POST or PUT, all of which are sent as
            // GET.
            String requestUrl = url;
            // Params are appended only for GET. For example, device_id=abc, limit=20, offset=0
            // gives url + "?device_id=abc&limit=20&offset=0". The url must not already hold a
            // query.
            if (this.urlParams != null && httpMethodType == Constants.HttpMethodTypes.GET)
            {
                // Names and values are form-encoded, so a space in a value becomes "+".
                String paramString = URLEncodedUtils.format(this.urlParams, "utf-8");
                requestUrl += "?" + paramString;
            }

            try
            {
                // Create connection
                URL uri = new URL(requestUrl);

                // Create connection
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setRequestProperty("X-App-Key", appKey);
                // Start connection
                conn.connect();

                // Take response code
                int response = conn.getResponseCode();
                if (SHOW_RESPONSE_LOGS)
                {
                    CustomLogger.log(TAG, "The response code is: " + response);
                }
                // Read response
                InputStream is = conn.getInputStream();
                String res = readStream(is);

                result.data = res;

                if (res != null && res.length() > 0)
                {
                    result.appCode = 1;
                    if (SHOW_RESPONSE_LOGS)
                    {
                        CustomLogger.log(TAG, "result: " + res);
                    }
                }
                else
                {
                    result.appCode = 2;
                }

                result.httpCode = conn.getResponseCode();
                return result;
            }
            catch (Exception e)
            {
                CustomLogger.logException(TAG, e);
                return result;
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    private String readStream(InputStream in)
    {
        // Joins the lines with no separators, which is fine for JSON. An IOException partway
        // through is only printed, and the text read so far is returned. The reader uses the
        // platform default charset, which on Android is UTF-8.
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try
        {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                response.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing the reader also closes the connection's input stream.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

}
