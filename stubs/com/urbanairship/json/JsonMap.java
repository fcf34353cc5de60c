/*
 * Stand-in for com.urbanairship.json.JsonMap of the Urban Airship SDK (not served): a JSON object.
 */
package com.urbanairship.json;

import org.json.JSONObject;

public class JsonMap {

    private final JSONObject object;

    JsonMap(JSONObject object) {
        this.object = object;
    }

    /** The value under key; the JSON null value when the key is missing. */
    public JsonValue opt(String key) {
        return new JsonValue(object.opt(key));
    }
}
