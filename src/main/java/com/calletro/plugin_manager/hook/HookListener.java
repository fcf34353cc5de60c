package com.calletro.plugin_manager.hook;

/**
 * Told when a hook plugin has finished its work, so the app can go on loading.
 */
public interface HookListener {

    void onHookFinished();
}
