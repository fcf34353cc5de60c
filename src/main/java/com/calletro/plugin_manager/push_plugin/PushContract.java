package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.List;
import java.util.Map;

/**
 * A push provider (the built-in one or a PUSH plugin): it is set up, gets the device registration
 * id, and adds, removes and lists device tags.
 */
public interface PushContract {

    void initPushProvider(Context context);

    void registerPushProvider(Context context, String registrationId);

    /**
     * The plugin's configuration.
     */
    void setPluginParams(Map params);

    void addTagToProvider(Context context, List<String> tagList, PushTagRegistrationI pushTagRegistration);

    void removeTagToProvider(Context context, List<String> tagList, PushTagRegistrationI pushTagRegistration);

    PushPluginsType getPluginType();

    void getTagList(Context context, PushTagLoadedI tagsListener);
}
