package com.calletro.util.facebooksdk.loader;

import android.os.Bundle;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Graph API call made with the current access token. The listener hears onTaskStart, then
 * either the answer read by parseResponse or the Graph error.
 *
 * @param <T> the type of the result
 */
public abstract class APGraphRequest<T> {

    private static final String TAG = APGraphRequest.class.getSimpleName();

    protected final AsyncTaskListener<T> listener;
    protected final String graphPath;
    protected final Bundle parameters = new Bundle();
    protected final HttpMethod method;

    protected APGraphRequest(String graphPath, HttpMethod method, AsyncTaskListener<T> listener) {
        this.graphPath = graphPath;
        this.method = method;
        this.listener = listener;
    }

    /**
     * Sends the request; the answer comes back to the listener on the main thread.
     */
    public void doQuery() {
        listener.onTaskStart();
        APLogger.debug(TAG, method + " " + graphPath);
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, method, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                handleResponse(response);
            }
        }).executeAsync();
    }

    private void handleResponse(GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            APLogger.error(TAG, graphPath + " failed: " + error.getErrorMessage());
            listener.handleException(error.getException());
            return;
        }
        try {
            JSONObject json = response.getJSONObject();
            listener.onTaskComplete(parseResponse(json != null ? json : new JSONObject()));
        } catch (JSONException e) {
            listener.handleException(e);
        }
    }

    protected void putIfNotEmpty(String key, String value) {
        if (value != null && value.length() > 0) {
            parameters.putString(key, value);
        }
    }

    /**
     * Reads the result from the Graph answer.
     */
    protected abstract T parseResponse(JSONObject json) throws JSONException;
}
