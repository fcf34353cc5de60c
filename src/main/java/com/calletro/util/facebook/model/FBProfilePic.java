package com.calletro.util.facebook.model;

import org.json.JSONObject;

/**
 * The user's profile with the URL of the profile picture ("picture.data.url").
 */
public class FBProfilePic extends FBModel {

    public FBProfilePic(JSONObject graphObject) {
        super(graphObject);
    }

    public String getName() {
        return graphObject.optString("name", null);
    }

    public String getFirstName() {
        return graphObject.optString("first_name", null);
    }

    public String getLastName() {
        return graphObject.optString("last_name", null);
    }

    public String getEmail() {
        return graphObject.optString("email", null);
    }

    /**
     * The picture URL, or null when the answer has no picture.
     */
    public String getUrl() {
        JSONObject picture = graphObject.optJSONObject("picture");
        JSONObject data = picture != null ? picture.optJSONObject("data") : null;
        return data != null ? data.optString("url", null) : null;
    }
}
