package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calletro.app.CustomApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to the app's shared preferences: the default file, or a named one.
 */
public class PreferenceUtil {

    private static final String TAG = PreferenceUtil.class.getSimpleName();

    private static final Map<String, PreferenceUtil> namedInstances = new HashMap<>();
    private static PreferenceUtil defaultInstance;

    private final String fileName;

    private PreferenceUtil(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The preferences of the app's default file.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new PreferenceUtil(null);
        }
        return defaultInstance;
    }

    /**
     * The preferences of the named file.
     */
    public static synchronized PreferenceUtil getInstance(String fileName) {
        PreferenceUtil instance = namedInstances.get(fileName);
        if (instance == null) {
            instance = new PreferenceUtil(fileName);
            namedInstances.put(fileName, instance);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        Context context = CustomApplication.getAppContext();
        return fileName == null
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The string stored under the key, or defaultValue.
     */
    public String getStringPref(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Stores a string under the key.
     */
    public void setStringPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * The boolean stored under the key, or defaultValue.
     */
    public boolean getBooleanPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Stores a boolean under the key.
     */
    public void setBooleanPref(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The float stored under the key, or defaultValue.
     */
    public float getFloatPref(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    /**
     * Stores a float under the key.
     */
    public void setFloatPref(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    /**
     * The int stored under the key, or defaultValue.
     */
    public int getIntPref(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * Stores an int under the key.
     */
    public void setIntPref(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Removes the key.
     */
    public void removePref(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
