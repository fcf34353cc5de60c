/*
 * Looks up React Native plugins among all initiated plugins by name or by identifier. Before
 * returning a found instance, it attaches that instance's plugin metadata through setPlugin.
 */
package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.StringUtil;

public class ReactNativePluginManager {

    protected static final String TAG = ReactNativePluginManager.class.getName();

    public static ReactNativeBasePlugin getReactNativeDefaultPlugin() {
        return getReactNativePlugin("ReactNativeDefault");
    }

    /**
     * Names compare case-insensitively and the scan has no break, so the last match that is a
     * ReactNativeBasePlugin wins; a match of another class is ignored. A name that
     * StringUtil.isNotEmpty rejects falls back to the plugin named ReactNativeDefault, and null is
     * returned when nothing matches.
     */
    public static ReactNativeBasePlugin getReactNativePlugin(String pluginName) {
        ReactNativeBasePlugin reactNativePlugin = null;
        if (StringUtil.isNotEmpty(pluginName)) {
            for (PluginManager.InitiatedPlugin initPlugin : PluginManager.getInstance().getAllInitiatedPlugins()) {
                if (initPlugin.plugin.name.equalsIgnoreCase(pluginName)) {
                    if (initPlugin.instance instanceof ReactNativeBasePlugin) {
                        reactNativePlugin = (ReactNativeBasePlugin) initPlugin.instance;
                        reactNativePlugin.setPlugin(initPlugin.plugin);
                    }
                }
            }
        } else {
            reactNativePlugin = getReactNativeDefaultPlugin();
        }
        return reactNativePlugin;
    }

    /**
     * Same scan keyed by identifier; because equalsIgnoreCase is called on pluginId, a plugin with
     * a null identifier simply does not match.
     */
    public static ReactNativeBasePlugin getReactNativePluginById(String pluginId) {
        ReactNativeBasePlugin reactNativePlugin = null;
        if (StringUtil.isNotEmpty(pluginId)) {
            for (PluginManager.InitiatedPlugin initPlugin : PluginManager.getInstance().getAllInitiatedPlugins()) {
                if (pluginId.equalsIgnoreCase(initPlugin.plugin.identifier)) {
                    if (initPlugin.instance instanceof ReactNativeBasePlugin) {
                        reactNativePlugin = (ReactNativeBasePlugin) initPlugin.instance;
                        reactNativePlugin.setPlugin(initPlugin.plugin);
                    }
                }
            }
        } else {
            reactNativePlugin = getReactNativeDefaultPlugin();
        }
        return reactNativePlugin;
    }

}
