package com.calletro.plugin_manager.advertisement;

import android.view.ViewGroup;

/**
 * An ad loaded by an advertisement plugin, ready to be shown.
 */
public interface AdContract {

    /**
     * Ad life-cycle states.
     */
    enum AdState {
        LOADED,
        STARTED,
        COMPLETED,
        ERROR
    }

    /**
     * Told about the ad's state changes.
     */
    interface AdStateCallback {
        void onStateChanged(AdState adState);
    }

    /**
     * Shows the ad in the container (null: the plugin's own screen); the callback may be null.
     */
    void showAd(ViewGroup container, AdStateCallback callback);
}
