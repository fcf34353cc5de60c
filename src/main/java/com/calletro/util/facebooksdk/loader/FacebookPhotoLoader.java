package com.calletro.util.facebooksdk.loader;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBPhoto;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads one Facebook photo with its images as an FBPhoto.
 */
public class FacebookPhotoLoader extends APGraphRequest<FBPhoto> {

    /** Set by FacebookPhotoLoader_MembersInjector. */
    AnalyticsStorage analyticsStorage;

    public FacebookPhotoLoader(String photoId, AsyncTaskListener<FBPhoto> listener) {
        super(photoId, HttpMethod.GET, listener);
        parameters.putString("fields", "id,name,images,source");
    }

    /**
     * Sends the request (the same as doQuery).
     */
    public void load() {
        doQuery();
    }

    @Override
    protected FBPhoto parseResponse(JSONObject json) {
        return new FBPhoto(json);
    }
}
