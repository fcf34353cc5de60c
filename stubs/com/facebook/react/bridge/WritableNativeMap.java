/*
 * Stand-in for com.facebook.react.bridge.WritableNativeMap of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served). Pure Java here: the
 * values live in a map (nested maps and lists read back as ReadableMap/ReadableArray).
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A map for JavaScript, backed by a HashMap.
 */
public class WritableNativeMap implements WritableMap {

    private final HashMap<String, Object> values = new HashMap<>();

    public WritableNativeMap() {
    }

    /**
     * A map holding the given values (for maps read from JSON).
     */
    @SuppressWarnings("unchecked")
    public static WritableNativeMap fromMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.values.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        Object value = values.get(name);
        // A number or boolean gives its toString() text in this stub, whereas React Native's map
        // throws when the value under the key is not a string. getArray and getMap below likewise
        // give null, not an exception, for a value of another type.
        return value != null ? value.toString() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray getArray(String name) {
        Object value = values.get(name);
        return value instanceof ReadableArray ? (ReadableArray) value
                : value instanceof List ? WritableNativeArray.fromList((List<Object>) value) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = values.get(name);
        return value instanceof ReadableMap ? (ReadableMap) value
                : value instanceof Map ? fromMap((Map<String, Object>) value) : null;
    }

    @Override
    public ReadableType getType(String name) {
        return WritableNativeArray.typeOf(values.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /**
     * The values, nested maps and arrays as HashMap and ArrayList.
     */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), WritableNativeArray.plain(entry.getValue()));
        }
        return result;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }
}
