/*
 * Runs one request through a ConnectionManager client on AsyncTask's background thread and reports
 * back on the main thread. Parameters become query-string entries for GET and DELETE, and a
 * form-encoded body for PUT. Any exception in the background is logged and held in a field, so
 * onPostExecute calls the listener's handleException instead of onTaskComplete. A null listener is
 * allowed: the request still runs, but nothing is reported.
 */
package com.calletro.util.server;

import android.net.Uri;
import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request in the background; the answer's body (or the failure) goes to the listener
 * on the main thread.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = HttpTask.class.getSimpleName();

    /**
     * The HTTP method of the request.
     */
    public enum ActionType {
        GET,
        PUT,
        DELETE
    }

    private final String url;
    private final ActionType actionType;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final ServerUtil.EncodingFormat encodingFormat;
    private final AsyncTaskListener listener;
    /**
     * Defaults to the shared general client; setHttpClient must be called before execute, since
     * doInBackground reads this field.
     */
    private ConnectionManager.HttpClientContract httpClient = ConnectionManager.getGeneralClient();
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    private Exception exception;

    /**
     * A request without parameters.
     */
    public HttpTask(String url, ActionType actionType, ServerUtil.EncodingFormat encodingFormat, AsyncTaskListener listener) {
        this(url, actionType, null, null, encodingFormat, listener);
    }

    /**
     * A request with parameters.
     */
    public HttpTask(String url, ActionType actionType, ServerUtil.EncodingFormat encodingFormat, Map<String, String> params, AsyncTaskListener listener) {
        this(url, actionType, params, null, encodingFormat, listener);
    }

    /**
     * A request with parameters and headers.
     */
    public HttpTask(String url, ActionType actionType, Map<String, String> params, Map<String, String> headers,
                    ServerUtil.EncodingFormat encodingFormat, AsyncTaskListener listener) {
        this.url = url;
        this.actionType = actionType;
        this.params = params;
        this.headers = headers;
        this.encodingFormat = encodingFormat;
        this.listener = listener;
    }

    /**
     * Sets the client that sends the request.
     */
    public void setHttpClient(ConnectionManager.HttpClientContract httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onTaskStart();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            switch (actionType) {
                case PUT:
                    Map<String, String> putHeaders = new HashMap<>();
                    if (headers != null) {
                        putHeaders.putAll(headers);
                    }
                    // Set after the caller's headers are copied, so it replaces any Content-Type
                    // they gave; the caller's own map is left unchanged.
                    putHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    return httpClient.doPut(url, formEncode(params), putHeaders);
                case DELETE:
                    return httpClient.doDelete(withQuery(url, params), headers);
                default:
                    return httpClient.doGet(withQuery(url, params), headers);
            }
        } catch (Exception e) {
            // Catching Exception rather than only APConnectionException also covers formEncode's
            // UnsupportedEncodingException and runtime errors from a replacement client.
            APLogger.error(TAG, actionType + " " + url + " failed", e);
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        if (exception != null) {
            listener.handleException(exception);
        } else {
            listener.onTaskComplete(result);
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    private static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        // Null params yield an empty body, which the PUT still sends.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // URLEncoder writes spaces as '+', e.g. {q: "a b", n: "1"} gives "q=a+b&n=1" in
                // the map's iteration order; a null value is sent as the text "null".
                body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return body.toString();
    }
}
