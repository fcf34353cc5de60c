package com.calletro.plugin_manager.push_plugin.listeners;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;

/**
 * Told whether a provider added (registered) or removed (unregistered) the tags.
 */
public interface PushTagRegistrationI {

    void pushRregistrationTagComplete(PushPluginsType pushPluginType, boolean registered);

    void pushUnregistrationTagComplete(PushPluginsType pushPluginType, boolean unregistered);
}
