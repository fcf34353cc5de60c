package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads a post with its comments (author, text, time and like count of each).
 */
public class APCommentsRequest extends APGraphRequest<FBModel> {

    public APCommentsRequest(String postId, AsyncTaskListener<FBModel> listener) {
        super(postId, HttpMethod.GET, listener);
        parameters.putString("fields", "id,from,message,created_time,full_picture,likes.summary(true),"
                + "comments.summary(true){id,from,message,created_time,like_count}");
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBModel(json);
    }
}
