/*
 * Stand-in for com.facebook.react.bridge.WritableNativeArray of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served). Pure Java here: the
 * values live in a list.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An array for JavaScript, backed by an ArrayList.
 */
public class WritableNativeArray implements WritableArray {

    private final ArrayList<Object> values = new ArrayList<>();

    public WritableNativeArray() {
    }

    /**
     * An array holding the given values (for arrays read from JSON).
     */
    public static WritableNativeArray fromList(List<Object> list) {
        WritableNativeArray result = new WritableNativeArray();
        result.values.addAll(list);
        return result;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableMap || value instanceof Map) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray || value instanceof List) {
            return ReadableType.Array;
        }
        return ReadableType.String;
    }

    static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        Object value = values.get(index);
        // Any non-null value gives its toString() text here, so 3.0 or true read back as "3.0" or
        // "true", whereas React Native's array throws when the value at that index is not a
        // string. getArray and getMap below likewise give null for a value of another type.
        return value != null ? value.toString() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray getArray(int index) {
        Object value = values.get(index);
        return value instanceof ReadableArray ? (ReadableArray) value
                : value instanceof List ? fromList((List<Object>) value) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(int index) {
        Object value = values.get(index);
        return value instanceof ReadableMap ? (ReadableMap) value
                : value instanceof Map ? WritableNativeMap.fromMap((Map<String, Object>) value) : null;
    }

    @Override
    public ReadableType getType(int index) {
        return typeOf(values.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : values) {
            result.add(plain(value));
        }
        return result;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }
}
