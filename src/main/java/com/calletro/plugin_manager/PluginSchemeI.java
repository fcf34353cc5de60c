package com.calletro.plugin_manager;

import android.content.Context;

import java.util.Map;

/**
 * A plugin that handles "plugin" url scheme calls addressed to it.
 */
public interface PluginSchemeI extends PluginI {

    /**
     * Handles the url scheme query parameters; returns true when handled.
     */
    boolean handlePluginScheme(Context context, Map<String, String> params);
}
