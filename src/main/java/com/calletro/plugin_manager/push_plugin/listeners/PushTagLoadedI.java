/*
 * Callback through which a push provider hands back its device tags, along with the provider's
 * type.
 */
package com.calletro.plugin_manager.push_plugin.listeners;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;

import java.util.ArrayList;

/**
 * Receives a provider's device tags.
 */
public interface PushTagLoadedI {

    void tagLoaded(PushPluginsType pushPluginType, ArrayList<String> tagsList);
}
