package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Comments on an object ("{id}/comments"); the listener gets the new comment (its id).
 */
public class APPostCommentRequest extends APGraphRequest<FBModel> {

    public APPostCommentRequest(String identifier, String message, AsyncTaskListener<FBModel> listener) {
        super(identifier + "/comments", HttpMethod.POST, listener);
        parameters.putString("message", message);
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBModel(json);
    }
}
