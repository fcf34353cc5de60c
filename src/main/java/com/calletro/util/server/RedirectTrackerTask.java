/*
 * Finds a URL's final destination by sending HEAD requests with automatic redirects turned off and
 * following each 3xx Location header itself, up to ten hops. Only urls[0] is used. The resulting
 * URL, or the IOException, reaches the listener on the main thread, and the listener must not be
 * null.
 */
package com.calletro.util.server;

import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the redirects of a URL in the background and gives the listener the URL they end at.
 */
public class RedirectTrackerTask extends AsyncTask<String, Void, String> {

    private static final String TAG = RedirectTrackerTask.class.getSimpleName();

    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MILLIS = 30000;

    private final AsyncTaskListener listener;
    private Exception exception;

    public RedirectTrackerTask(AsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        try {
            for (int redirects = 0; redirects < MAX_REDIRECTS; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                int statusCode = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Any non-3xx status, or a 3xx without a Location header, ends the walk at the
                // current URL; error statuses such as 404 are not treated as failures here.
                if (statusCode < 300 || statusCode >= 400 || location == null) {
                    return url;
                }
                url = new URL(new URL(url), location).toString();
                APLogger.debug(TAG, "Redirected to " + url);
            }
            // After ten redirects the last URL reached is returned, even if it would redirect
            // again.
            return url;
        } catch (IOException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (exception != null) {
            listener.handleException(exception);
        } else {
            listener.onTaskComplete(result);
        }
    }
}
