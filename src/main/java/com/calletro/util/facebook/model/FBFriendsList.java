package com.calletro.util.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends that also use the app, read from the "data" array of "me/friends".
 */
public class FBFriendsList extends FBModel {

    public FBFriendsList(JSONObject graphObject) {
        super(graphObject);
    }

    /**
     * The friends in answer order; empty when the answer has none.
     */
    public List<FBFriend> getFriends() {
        List<FBFriend> friends = new ArrayList<FBFriend>();
        JSONArray data = graphObject.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject friend = data.optJSONObject(i);
                if (friend != null) {
                    friends.add(new FBFriend(friend));
                }
            }
        }
        return friends;
    }
}
