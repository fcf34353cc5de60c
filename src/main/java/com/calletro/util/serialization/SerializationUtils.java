package com.calletro.util.serialization;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from objects, with Gson.
 */
public class SerializationUtils {

    private static final String TAG = SerializationUtils.class.getSimpleName();

    private static final Gson gson = new Gson();

    /**
     * The JSON of the object.
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The JSON of the object, written as the given type.
     */
    public static String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }

    /**
     * The object of the class parsed from the JSON; null for null or empty JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * The object of the type parsed from the JSON; null for null or empty JSON.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
