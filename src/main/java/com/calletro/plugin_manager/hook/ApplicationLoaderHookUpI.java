package com.calletro.plugin_manager.hook;

import android.content.Context;

import com.calletro.plugin_manager.PluginI;

/**
 * A plugin marked require_startup_execution: the intro screen waits for it at startup and
 * before opening the main screen.
 */
public interface ApplicationLoaderHookUpI extends PluginI {

    /**
     * Runs while the app starts; the listener is told when it is done.
     */
    void executeOnStartup(Context context, HookListener listener);

    /**
     * Runs when the app data is loaded, before the main screen opens; the listener is told when
     * it is done.
     */
    void executeOnApplicationReady(Context context, HookListener listener);
}
