/*
 * Fetches one post by id with its attachments, like summary and comments, and turns the Graph
 * answer into an FBPost through Gson, so field names must match FBPost's members.
 */
package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPost;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads a post (an FBPost) with its comments (author, text, time, like count and attachment of each).
 */
public class APCommentsRequest extends APGraphRequest<FBModel> {

    public APCommentsRequest(String postId, AsyncTaskListener<FBModel> listener) {
        super(postId, HttpMethod.GET, listener);
        // The nested comments selection asks for exactly the members FBComment reads;
        // likes.summary(true) returns the summary that getLikeNumber and isUserLike read.
        parameters.putString("fields", "id,from,message,created_time,type,link,source,full_picture,object_id,"
                + "attachments{type,media},likes.summary(true),"
                + "comments.summary(true){id,from,message,created_time,like_count,attachment}");
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return FBPost.fromGraph(json);
    }
}
