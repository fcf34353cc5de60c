package com.calletro.util.facebooksdk.loader;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBProfilePic;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads a user's profile with the profile picture of the asked size as an FBProfilePic; the
 * one-argument form reads the signed-in user ("me") with a normal-size picture.
 */
public class APUserProfileRequest extends APGraphRequest<FBModel> {

    /** Set by APUserProfileRequest_MembersInjector. */
    AnalyticsStorage analyticsStorage;

    /**
     * Picture sizes of the Graph API ("picture.type(...)").
     */
    public enum UserPictureSize {
        small, normal, large, square
    }

    public APUserProfileRequest(AsyncTaskListener<FBModel> listener) {
        this("me", UserPictureSize.normal, listener);
    }

    public APUserProfileRequest(String userPath, UserPictureSize pictureSize, AsyncTaskListener<FBModel> listener) {
        super(userPath, HttpMethod.GET, listener);
        parameters.putString("fields", "id,name,first_name,last_name,email,picture.type(" + pictureSize.name() + ")");
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBProfilePic(json);
    }
}
