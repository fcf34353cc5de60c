package com.calletro.player;

import android.os.AsyncTask;

import com.calletro.model.APChannel;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ConnectionManager;

import org.json.JSONObject;

/**
 * Resolves a channel's stream URL through a parse URL: it GETs the URL (params[0]) and takes the
 * stream URL from the JSON answer's field named by params[1]. The result is true when the
 * channel's stream URL was replaced.
 */
public class StreamUrlParser extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = StreamUrlParser.class.getSimpleName();

    private final APChannel channel;
    private final AsyncTaskListener listener;

    public StreamUrlParser(APChannel channel, AsyncTaskListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String answer = ConnectionManager.getGeneralClient().doGet(params[0], null);
            String streamUrl = new JSONObject(answer).optString(params[1], null);
            if (StringUtil.isNotEmpty(streamUrl)) {
                channel.setStream_url(streamUrl);
                return true;
            }
        } catch (Exception e) {
            APLogger.error(TAG, "stream url parsing failed", e);
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Boolean result) {
        listener.onTaskComplete(result);
    }
}
