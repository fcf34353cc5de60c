package com.calletro.util.facebooksdk.loader;

import android.graphics.Bitmap;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Publishes on a page or user feed. With an image it uploads a photo ("{id}/photos") captioned by
 * the text; otherwise it posts the text with the optional link, description and picture
 * ("{id}/feed"). The listener gets the new post (its id).
 */
public class APPostToFeedRequest extends APGraphRequest<FBModel> {

    public APPostToFeedRequest(String identifier, String postText, Bitmap image, AsyncTaskListener<FBModel> listener) {
        this(identifier, postText, image, null, null, null, listener);
    }

    public APPostToFeedRequest(String identifier, String postText, Bitmap image, String description, String link,
                               String picture, AsyncTaskListener<FBModel> listener) {
        super(identifier + (image != null ? "/photos" : "/feed"), HttpMethod.POST, listener);
        if (image != null) {
            parameters.putParcelable("source", image);
            putIfNotEmpty("caption", postText);
        } else {
            putIfNotEmpty("message", postText);
            putIfNotEmpty("description", description);
            putIfNotEmpty("link", link);
            putIfNotEmpty("picture", picture);
        }
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBModel(json);
    }
}
