package com.calletro.util.facebook.model;

import org.json.JSONObject;

/**
 * Base of the Facebook models: keeps the Graph API object the model was read from.
 */
public class FBModel {

    protected final transient JSONObject graphObject;

    public FBModel(JSONObject graphObject) {
        this.graphObject = graphObject != null ? graphObject : new JSONObject();
    }

    /**
     * The Graph id of the object, or null when the answer had none.
     */
    public String getId() {
        return graphObject.optString("id", null);
    }

    /**
     * The Graph API object as answered.
     */
    public JSONObject getGraphObject() {
        return graphObject;
    }
}
