package com.calletro.util.ui.banner.listener;

/**
 * Told whether a banner controller could show a banner.
 */
public interface APBannerListenerI {
    void adLoaded();

    void adFailed();
}
