package com.calletro.util.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Facebook photo.
 */
public class FBPhoto extends FBModel {

    public FBPhoto(JSONObject graphObject) {
        super(graphObject);
    }

    /**
     * URL of the largest image: the first of "images" (Graph lists them largest first), else
     * "source"; null when neither is present.
     */
    public String getUrl() {
        JSONArray images = graphObject.optJSONArray("images");
        if (images != null && images.length() > 0) {
            JSONObject image = images.optJSONObject(0);
            if (image != null && image.has("source")) {
                return image.optString("source");
            }
        }
        return graphObject.optString("source", null);
    }
}
