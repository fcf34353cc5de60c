package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;

import java.lang.reflect.Type;

/**
 * A GET to the stars server, whose base URL is the AppData property "starsServerUrl". The JSON
 * answer is parsed into the result type and handed to the listener; a failed request or an empty
 * answer goes to handleException.
 *
 * @param <T> the type of the result
 */
public abstract class StarsLoader<T> {

    public static final String STARS_SERVER_URL_KEY = "starsServerUrl";

    private static final String TAG = StarsLoader.class.getSimpleName();

    protected final AsyncTaskListener<T> listener;
    private final Type resultType;
    protected final Uri.Builder uriBuilder;

    /**
     * path is relative to the server base URL, with its parts already encoded.
     */
    protected StarsLoader(String path, Type resultType, AsyncTaskListener<T> listener) {
        this.listener = listener;
        this.resultType = resultType;
        this.uriBuilder = Uri.parse(AppData.getProperty(STARS_SERVER_URL_KEY, "")).buildUpon().appendEncodedPath(path);
    }

    /**
     * Sends the request.
     */
    public void doQuery() {
        listener.onTaskStart();
        final String url = uriBuilder.build().toString();
        APLogger.debug(TAG, "GET " + url);
        new HttpTask(url, HttpTask.ActionType.GET, ServerUtil.EncodingFormat.Default, new AsyncTaskListener<String>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(String body) {
                T result = SerializationUtils.fromJson(body, resultType);
                if (result == null) {
                    listener.handleException(new Exception("empty answer from " + url));
                } else {
                    listener.onTaskComplete(result);
                }
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "GET " + url + " failed: " + e.getMessage());
                listener.handleException(e);
            }
        }).execute();
    }
}
