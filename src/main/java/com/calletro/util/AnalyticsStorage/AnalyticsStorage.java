package com.calletro.util.AnalyticsStorage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps what analytics sends with every event: the analytics user id and the standard and user
 * properties, stored in the app's preferences.
 */
public class AnalyticsStorage {

    private static final String TAG = AnalyticsStorage.class.getSimpleName();

    private static final String PREFS_NAME = "analytics_storage";
    private static final String ID_KEY = "analytics_id";
    private static final String STANDARD_PROPERTIES_KEY = "standard_properties";
    private static final String USER_PROPERTIES_KEY = "user_properties";

    private final SharedPreferences preferences;

    /**
     * Storage in the preferences of the context.
     */
    public AnalyticsStorage(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True when an analytics user id is stored.
     */
    public boolean hasID() {
        return preferences.contains(ID_KEY);
    }

    /**
     * The analytics user id, or null.
     */
    public String getID() {
        return preferences.getString(ID_KEY, null);
    }

    /**
     * Stores the analytics user id.
     */
    public void setID(String id) {
        preferences.edit().putString(ID_KEY, id).apply();
    }

    /**
     * Stores the standard properties (e.g. "IP Address"), merged over the stored ones.
     */
    public void setStandardProperties(JSONObject properties) throws JSONException {
        merge(STANDARD_PROPERTIES_KEY, properties);
    }

    /**
     * Stores the user properties, merged over the stored ones.
     */
    public void setUserProperties(JSONObject properties) throws JSONException {
        merge(USER_PROPERTIES_KEY, properties);
    }

    /**
     * The standard and then the user properties as one map of strings; a user property wins on
     * an equal key.
     */
    public Map<String, String> getDefaultMapProperties() throws JSONException {
        Map<String, String> result = new TreeMap<>();
        putAll(result, read(STANDARD_PROPERTIES_KEY));
        putAll(result, read(USER_PROPERTIES_KEY));
        return result;
    }

    private JSONObject read(String key) throws JSONException {
        return new JSONObject(preferences.getString(key, "{}"));
    }

    private void merge(String key, JSONObject properties) throws JSONException {
        JSONObject stored = read(key);
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            stored.put(name, properties.get(name));
        }
        preferences.edit().putString(key, stored.toString()).apply();
    }

    private static void putAll(Map<String, String> target, JSONObject properties) throws JSONException {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            target.put(name, String.valueOf(properties.get(name)));
        }
    }
}
