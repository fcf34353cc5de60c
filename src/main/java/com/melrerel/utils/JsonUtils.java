package com.melrerel.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns the values the SDK caches in preferences into strings and back: string lists as JSON
 * arrays, other objects (the notification queue) as Base64 of their Java serialization.
 */
public class JsonUtils {

    /**
     * Writes a list of strings as a JSON array, e.g. ["a","b"].
     */
    public static String serializeList(List<String> list) throws IOException {
        if (list == null) {
            throw new IOException("no list to serialize");
        }
        return new JSONArray(list).toString();
    }

    /**
     * Reads a JSON array of strings written by {@link #serializeList(List)}.
     *
     * @return an ArrayList of the strings, or null when json is null
     * @throws IOException when json is not a JSON array
     */
    public static Object fromJson(String json) throws IOException {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            throw new IOException("not a JSON list: " + json, e);
        }
    }

    /**
     * Writes a serializable object as a Base64 string.
     */
    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads back an object written by {@link #serialize(Serializable)}.
     */
    public static Object deserialize(String serialized) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(serialized, Base64.NO_WRAP);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
