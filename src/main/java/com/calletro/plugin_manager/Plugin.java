/*
 * Holds one plugin descriptor filled in by Parser and creates objects of the class it names by
 * reflection. Type lists the plugin kinds and maps their string values back to constants
 * regardless of case.
 */
package com.calletro.plugin_manager;

import com.calletro.util.APLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for plugins
 */
public class Plugin
{
    public String isRequireStartupExecution;
    public String className;
    public Type type;
    public String identifier;
    public String reactBundleUrl;
    public List<String> reactPackages;
    public String name;
    private final String TAG = Plugin.class.getSimpleName();
    /**
     * Parser overwrites this default, so it is null when the JSON had no configuration_json.
     */
    public Map<String, String> configuration = new HashMap<>();


    public Plugin()
    {

    }

    /**
     * Plugin types as specified in the json file
     */
    public enum Type
    {
        /**
         * Not produced by Parser's type mapping.
         */
        UNDEFINED("UNDEFINED"),
        ROOT_ACTIVITY_MANAGER("ROOT_ACTIVITY_MANAGER"),
        PLAYER("PLAYER"),
        ANALYTICS("ANALYTICS"),
        NAVIGATION("NAVIGATION"),
        PUSH("PUSH"),
        BROADCASTER_SELECTOR("BROADCASTER_SELECTOR"),
        LOGIN("LOGIN"),
        GENERAL("GENERAL"),
        UI_COMPONENT("UI_COMPONENT"),
        /**
         * Its string value differs from its name, so toString gives "AUTH_PROVIDER" and
         * fromStr("AUTH") returns null.
         */
        AUTH("AUTH_PROVIDER"),
        ADVERTISEMENT("ADVERTISEMENT"),
        DATA_SOURCE_PROVIDER("DATA_SOURCE_PROVIDER"),
        ARTICLE("ARTICLE"),
        AUDIO("AUDIO"),
        PHOTO_GALLERY("PHOTO_GALLERY");

        private final static Map<String, Type> map;
        private String value;

        static
        {
            map = new HashMap<String, Type>();
            for (Type type : Type.values())
            {
                map.put(type.value.toUpperCase(), type);
            }
        }

        Type(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }

        /**
         * Case-insensitive: fromStr("player") gives PLAYER; an unknown string gives null, and null
         * input throws.
         */
        public static Type fromStr(String value)
        {
            return map.get(value.toUpperCase());
        }
    }

    /**
     * Create a new instance of plugin every time it called
     * @return new Object instance
     */
    public Object createNewInstance()
    {
        // Each call builds a fresh object through the no-argument constructor; any failure,
        // including a null className, is logged at debug level and null is returned. Instance
        // caching happens in PluginManager.
        Object instance = null;
        try
        {
            instance = Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            APLogger.debug(TAG, "Failed to create a new plugin instance: " + e.getMessage());
        }

        return instance;
    }
}
