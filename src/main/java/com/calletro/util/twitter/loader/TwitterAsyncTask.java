package com.calletro.util.twitter.loader;

import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.TwitterAuthenticationUtil;

import twitter4j.Twitter;

/**
 * A Twitter API call made in the background for the signed-in user. The listener hears
 * onTaskStart, then the result or the failure, on the main thread.
 *
 * @param <P> the type of the execute parameters
 * @param <R> the type of the result
 */
public abstract class TwitterAsyncTask<P, R> extends AsyncTask<P, Void, R> {

    private static final String TAG = TwitterAsyncTask.class.getSimpleName();

    private final AsyncTaskListener<R> listener;
    private Exception exception;

    protected TwitterAsyncTask(AsyncTaskListener<R> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStart();
    }

    @Override
    @SafeVarargs
    protected final R doInBackground(P... params) {
        try {
            return call(TwitterAuthenticationUtil.getTwitter(), params.length > 0 ? params[0] : null);
        } catch (Exception e) {
            APLogger.error(TAG, getClass().getSimpleName() + " failed: " + e.getMessage());
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (exception != null) {
            listener.handleException(exception);
        } else {
            listener.onTaskComplete(result);
        }
    }

    /**
     * The API call; param is the first execute parameter, or null.
     */
    protected abstract R call(Twitter twitter, P param) throws Exception;
}
