package com.calletro.util.facebooksdk.loader;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBFriendsList;
import com.calletro.util.facebook.model.FBModel;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Reads the user's friends that also use the app ("me/friends") as an FBFriendsList.
 */
public class APFriendsLoader extends APGraphRequest<FBModel> {

    public APFriendsLoader(AsyncTaskListener<FBModel> listener) {
        super("me/friends", HttpMethod.GET, listener);
        parameters.putString("fields", "id,name");
    }

    @Override
    protected FBModel parseResponse(JSONObject json) {
        return new FBFriendsList(json);
    }
}
