/*
 * Stand-in for com.urbanairship.json.JsonValue of the Urban Airship SDK (not served): one JSON
 * value (object, array, string, number, boolean or null) over org.json. Only the members the
 * project calls.
 */
package com.urbanairship.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonValue {

    private final Object value;

    JsonValue(Object value) {
        this.value = value == null ? JSONObject.NULL : value;
    }

    /**
     * Parses JSON text; null or empty text is the JSON null value.
     *
     * @throws JsonException when the text is not JSON
     */
    public static JsonValue parseString(String text) throws JsonException {
        if (text == null || text.length() == 0) {
            return new JsonValue(null);
        }
        try {
            return new JsonValue(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new JsonException("Unable to parse string", e);
        }
    }

    /** The value as a map, or an empty map when it is no JSON object. */
    public JsonMap optMap() {
        return new JsonMap(value instanceof JSONObject ? (JSONObject) value : new JSONObject());
    }

    /** The value when it is a string, else null. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }

    /** The value as JSON text. */
    @Override
    public String toString() {
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }
}
