/*
 * Sends the user's answer to an inline question in one POST. onTaskStart runs on the main thread
 * first, the request runs on a background thread, and the answer text or the failure returns to
 * the listener on the main thread. Each postAnswer call starts a new task.
 */
package com.calletro.stars.commons.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.calletro.identityservice.AISUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ConnectionManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the user's answer to an inline question: a JSON body with the question, the answer and
 * the device's UUID, to the answer's "create" link. The listener gets the server's answer text.
 */
public class InlineQuestionPostAnswer {

    private static final String TAG = InlineQuestionPostAnswer.class.getSimpleName();

    private final String url;
    private final String questionId;
    private final String answerId;
    private final AsyncTaskListener listener;

    /**
     * A null url is accepted here; postAnswer turns it into a failure that reaches the listener.
     */
    public InlineQuestionPostAnswer(Context context, String url, String questionId, String answerId, AsyncTaskListener listener) {
        this.url = url;
        this.questionId = questionId;
        this.answerId = answerId;
        this.listener = listener;
    }

    /**
     * Sends the answer in the background; the listener is told on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void postAnswer() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                // The UUID is read on the background thread at send time, not when this object is
                // built.
                JsonObject body = new JsonObject();
                body.addProperty("question_id", questionId);
                body.addProperty("answer_id", answerId);
                body.addProperty("uuid", AISUtil.getUUID());
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // The null check sits inside the try, so its IllegalArgumentException takes the
                // same path as a network failure: it is logged and returned as the task's result.
                try {
                    if (url == null) {
                        throw new IllegalArgumentException("The answer has no create link");
                    }
                    return ConnectionManager.getGeneralClient().doPost(url, body.toString(), headers);
                } catch (Exception e) {
                    APLogger.error(TAG, "POST " + url + " failed: " + e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The task returns either the server's text or the caught Exception; the type
                // check tells them apart, sending a failure to handleException and anything else
                // to onTaskComplete.
                if (result instanceof Exception) {
                    listener.handleException((Exception) result);
                } else {
                    listener.onTaskComplete(result);
                }
            }
        }.execute();
    }
}
