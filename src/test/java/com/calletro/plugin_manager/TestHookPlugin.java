package com.calletro.plugin_manager;

import android.content.Context;

import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.hook.HookListener;

import java.util.Map;

/**
 * A hook plug-in for the tests: it finishes the startup hook at once and keeps the listener of the
 * application-ready hook, so that the test decides when the app may open its main screen.
 */
public class TestHookPlugin implements ApplicationLoaderHookUpI {

    public Map params;
    public boolean startupRan;
    public HookListener readyListener;

    @Override
    public void setPluginConfigurationParams(Map params) {
        this.params = params;
    }

    @Override
    public void executeOnStartup(Context context, HookListener listener) {
        startupRan = true;
        listener.onHookFinished();
    }

    @Override
    public void executeOnApplicationReady(Context context, HookListener listener) {
        readyListener = listener;
    }
}
