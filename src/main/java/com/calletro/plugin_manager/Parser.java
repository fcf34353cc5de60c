/*
 * Turns a JSON array of plugin descriptors into Plugin objects. parsePlugins first reads the text
 * as a list of raw JsonElements, then maps each element onto the private JsonPlugin mirror classes
 * with Gson and converts it through getConvertedPlugin, which turns the type string into a
 * Plugin.Type with parseJsonPluginType. A failure on one element is logged and only that element
 * is dropped. When the outer text cannot be read as an array, or is null or empty so Gson yields
 * null and the loop throws, the caller gets an empty list.
 */
package com.calletro.plugin_manager;

import com.calletro.util.APLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Parser responsible for parsing the plugin json file
 */
public class Parser
{
    private static final String LOG_TAG = "PluginManagerParser";

    /**
     * Accepted values of a plugin's "type" field; each constant has exactly one case in
     * parseJsonPluginType.
     */
    private interface JsonPluginTypes
    {
        String PLAYER_TYPE              = "player";
        String MENU_TYPE                = "menu";
        String ANALYTICS                = "analytics";
        String NAVIGATION               = "navigation";
        String PUSH                     = "push_provider";
        String BROADCASTER_SELECTOR     = "broadcaster_selector";
        String GENERAL                  = "general";
        String LOGIN                    = "login";
        String AUTH                     = "auth_provider";
        String ADVERTISEMENT            = "advertisement";
        String UI_COMPONENT             = "ui_component";
        String ARTICLE                  = "article";
        String AUDIO                  	= "audio";
        String PHOTO_GALLERY            = "photo_gallery";
        String DATA_SOURCE_PROVIDER     = "data_source_provider";
    }

    /**
     * Parses the plugin json file and returns a list of plugins
     *
     * @param pluginString Plugin json file as string
     * @return List of plugins
     */
    public List<Plugin> parsePlugins(String pluginString)
    {
        // Created before the try so that a list, possibly empty, is still returned when parsing
        // fails.
        List<Plugin> output = new ArrayList<Plugin>();

        try
        {
            Gson gson = new Gson();

            // Reading into raw elements first lets each entry be mapped on its own, so one
            // malformed plugin cannot abort the whole list; the anonymous TypeToken subclass keeps
            // the generic list type for Gson.
            List<JsonElement> result = gson.fromJson(pluginString, new TypeToken<ArrayList<JsonElement>>()
            {
            }.getType());

            for (JsonElement element : result)
            {
                try
                {
                    // Any exception from here on skips only this element, including an unknown
                    // type string or a NullPointerException when "plugin" or "api" is absent.
                    JsonPlugin jsonPlugin = gson.fromJson(element,JsonPlugin.class);
                    output.add(getConvertedPlugin(jsonPlugin));
                } catch (Exception e)
                {
                    APLogger.error(LOG_TAG, "Error parsing plugin from plugins json, will continue to next element");
                }
            }

        } catch (Exception e)
        {
            APLogger.error(LOG_TAG, "Error parsing plugins list json, abort with empty list");
        }

        return output;
    }

    /***
     * Convert JsonPlugin to Plugin (include analysis to JsonPlugin values and convert if necessary)
     * @param jsonPlugin (input)
     * @return Plugin (output)
     */
    private Plugin getConvertedPlugin(JsonPlugin jsonPlugin) throws Exception
    {
        // Requires both plugin and plugin.api to be present; a missing one throws a
        // NullPointerException, which parsePlugins catches.
        final Plugin output = new Plugin();

        output.className =  jsonPlugin.plugin.api.class_name;
        // Kept as a string; PluginManager.getHookPlugin later reads it with Boolean.parseBoolean.
        output.isRequireStartupExecution =  jsonPlugin.plugin.api.require_startup_execution;
        output.type =  parseJsonPluginType(jsonPlugin.plugin.type);
        output.identifier =  jsonPlugin.plugin.identifier;
        // When configuration_json is absent this is null and replaces Plugin's default empty map.
        output.configuration =  jsonPlugin.configuration_json;
        output.name =  jsonPlugin.plugin.name;

        // Declared as Object so that it can hold either a plain string or a JSON object, which
        // Gson maps to a LinkedTreeMap; any other JSON shape leaves the url null.
        if (jsonPlugin.plugin.reactBundleUrl != null)
        {
            if (jsonPlugin.plugin.reactBundleUrl instanceof String)
            {
                output.reactBundleUrl = (String)jsonPlugin.plugin.reactBundleUrl;
            }
            // Per-platform map of bundle urls: take the android entry
            else if (jsonPlugin.plugin.reactBundleUrl instanceof LinkedTreeMap)
            {
                // For {"android":"a.js","ios":"b.js"} the url becomes "a.js"; a map without an
                // "android" key gives null.
                LinkedTreeMap<String, String> jsonUrl = (LinkedTreeMap)jsonPlugin.plugin.reactBundleUrl;
                output.reactBundleUrl = jsonUrl.get("android");
            }
        }

        if (jsonPlugin.plugin.api.reactPackages != null) {
            // Arrays.asList gives a fixed-size list backed by the array, so adding or removing
            // throws; without react_packages the field stays null.
            output.reactPackages = Arrays.asList(jsonPlugin.plugin.api.reactPackages);
        }

        return output;
    }

    /**
     * Parses the json plugin type - string to type and return the Plugin.Type object
     *
     * @param jsonPluginType the json type as string
     * @return Plugin.Type object
     * @throws Exception
     */
    private Plugin.Type parseJsonPluginType(String jsonPluginType) throws Exception
    {
        // String matching is case-sensitive, so "Player" reaches the default branch, and a null
        // type makes the switch throw a NullPointerException.
        switch (jsonPluginType)
        {
            case JsonPluginTypes.PLAYER_TYPE:
                return Plugin.Type.PLAYER;
            case JsonPluginTypes.MENU_TYPE:
                // The only mapping whose JSON name differs from the constant name.
                return Plugin.Type.ROOT_ACTIVITY_MANAGER;
            case JsonPluginTypes.ANALYTICS:
                return Plugin.Type.ANALYTICS;
            case JsonPluginTypes.NAVIGATION:
                return Plugin.Type.NAVIGATION;
            case JsonPluginTypes.PUSH:
                return Plugin.Type.PUSH;
            case JsonPluginTypes.BROADCASTER_SELECTOR:
                return Plugin.Type.BROADCASTER_SELECTOR;
            case JsonPluginTypes.GENERAL:
                return Plugin.Type.GENERAL;
            case JsonPluginTypes.LOGIN:
                return Plugin.Type.LOGIN;
            case JsonPluginTypes.AUTH:
                return Plugin.Type.AUTH;
            case JsonPluginTypes.ADVERTISEMENT:
                return Plugin.Type.ADVERTISEMENT;
            case JsonPluginTypes.ARTICLE:
                return Plugin.Type.ARTICLE;
            case JsonPluginTypes.UI_COMPONENT:
                return Plugin.Type.UI_COMPONENT;
            case JsonPluginTypes.AUDIO:
            	return Plugin.Type.AUDIO;
            case JsonPluginTypes.PHOTO_GALLERY:
                return Plugin.Type.PHOTO_GALLERY;
            case JsonPluginTypes.DATA_SOURCE_PROVIDER:
                return Plugin.Type.DATA_SOURCE_PROVIDER;

            default:
                // Caught by parsePlugins, which skips just this plugin.
                throw new Exception("Bad plugin type");
        }
    }

     /********************************************************************************************************
     ***
     **	Inner classes (Json mapping to plugins element json)
     **
     *********************************************************************************************************/

    private class JsonPlugin
    {
        /**
         * Field names must equal the JSON keys unless renamed with SerializedName; this map holds
         * string values only, so an object value under configuration_json fails mapping and the
         * plugin is skipped.
         */
        public Map<String, String> configuration_json;
        public JsonInnerPlugin plugin;
        public class JsonInnerPlugin
        {
            public String identifier;
            public String name;
            public String type;
            @SerializedName("react_bundle_url")
            public Object reactBundleUrl;
            public JsonApi api;
            public class JsonApi
            {
                public String class_name;
                /**
                 * Read as a string, not a boolean; see getHookPlugin for how it is interpreted.
                 */
                public String require_startup_execution;
                @SerializedName("react_packages")
                public String[] reactPackages;
            }
        }
    }
}
