package com.calletro.plugin_manager;

import java.util.Map;

/**
 * Base contract of a plugin instance: it receives the configuration_json of its plugin entry.
 */
public interface PluginI {

    /**
     * Called with the plugin's configuration before the plugin is used.
     */
    void setPluginConfigurationParams(Map params);
}
