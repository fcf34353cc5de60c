/*
 * Converts React Native bridge maps and arrays into org.json objects by walking each key or index,
 * switching on its ReadableType and recursing into nested maps and arrays. readableMapToJson is
 * the public entry, and readableArrayToJson recurses through lists with it. The two differ in how
 * they write nulls and whole numbers.
 */
package com.calletro.reactnative.converter;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadableJsonConverter {

    // Returns null for a null or empty map
    public static JSONObject readableMapToJson(ReadableMap readableMap) {
        if (readableMap == null) return null;

        JSONObject json = new JSONObject();

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        // An empty map returns null before anything is written, so an empty nested map is also
        // passed to its parent as null.
        if (!iterator.hasNextKey()) return null;

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);

            try {
                switch (readableType) {
                    case Null:
                        // org.json treats put with a Java null value as removing the key, so a JS
                        // null leaves the key absent rather than writing JSON null.
                        json.put(key, null);
                        break;
                    case Boolean:
                        json.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        // Whole numbers stay integral, so getString still gives "5", not "5.0".
                        double number = readableMap.getDouble(key);
                        // For 5.0, (long) 5.0 is 5 and compares equal, so a Long is stored; for
                        // 2.5 the cast gives 2, which differs, so the double is kept.
                        json.put(key, number == (long) number ? (Object) (long) number : number);
                        break;
                    case String:
                        json.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        json.put(key, readableMapToJson(readableMap.getMap(key)));
                        break;
                    case Array:
                        json.put(key, readableArrayToJson(readableMap.getArray(key)));
                        break;
                }
            } catch (JSONException e) {
                // entries that cannot be written are skipped
            }
        }
        return json;
    }

    /**
     * Null elements are written as JSON null, so [1, null, 2] keeps its indices. Numbers are always
     * written as doubles.
     */
    private static JSONArray readableArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(readableMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(readableArrayToJson(readableArray.getArray(i)));
                    break;

            }
        }
        return array;
    }

}
