package com.calletro.util.facebook.model;

import org.json.JSONObject;

/**
 * One friend of the user, as listed by "me/friends".
 */
public class FBFriend extends FBModel {

    public FBFriend(JSONObject graphObject) {
        super(graphObject);
    }
}
