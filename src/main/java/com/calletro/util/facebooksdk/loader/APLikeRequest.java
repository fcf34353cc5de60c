package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Toggles the user's like of an object: isLiked is the current state, so a liked object is
 * unliked (DELETE) and any other is liked (POST). The listener gets whether Facebook accepted it.
 */
public class APLikeRequest extends APGraphRequest<Boolean> {

    public APLikeRequest(String identifier, AsyncTaskListener<Boolean> listener, boolean isLiked) {
        super(identifier + "/likes", isLiked ? HttpMethod.DELETE : HttpMethod.POST, listener);
    }

    @Override
    protected Boolean parseResponse(JSONObject json) {
        if (json.has(GraphResponse.SUCCESS_KEY)) {
            return json.optBoolean(GraphResponse.SUCCESS_KEY);
        }
        return json.optBoolean(GraphResponse.NON_JSON_RESPONSE_PROPERTY);
    }
}
