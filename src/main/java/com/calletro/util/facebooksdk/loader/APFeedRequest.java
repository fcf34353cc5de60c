package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads the posts of a page or user feed ("{id}/feed"), optionally limited by since, until (Unix
 * times) and limit; null ones are not sent.
 */
public class APFeedRequest extends APGraphRequest<FBModel> {

    public APFeedRequest(String identifier, String since, String until, String limit, AsyncTaskListener<FBModel> listener) {
        super(identifier + "/feed", HttpMethod.GET, listener);
        parameters.putString("fields", "id,from,message,created_time,type,link,source,full_picture,object_id,"
                + "attachments{type,media},likes.summary(true),comments.summary(true)");
        putIfNotEmpty("since", since);
        putIfNotEmpty("until", until);
        putIfNotEmpty("limit", limit);
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBModel(json);
    }
}
