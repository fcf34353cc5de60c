package com.calletro.plugin_manager;

import android.content.Context;

/**
 * A plugin that presents an item (an atom entry) on its own screen instead of the built-in one.
 */
public interface PluginPresenterI {

    /**
     * Gives the plugin its configuration entry before present is called.
     */
    void setPluginModel(Plugin plugin);

    /**
     * Shows the given item.
     */
    void present(Context context, Object data);
}
