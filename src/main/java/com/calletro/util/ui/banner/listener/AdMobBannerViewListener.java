/*
 * Reacts to a banner ad that fails to load by telling the controller to switch to its next
 * provider, then logs the error code.
 */
package com.calletro.util.ui.banner.listener;

import com.calletro.util.APLogger;
import com.calletro.util.ui.banner.APBannerViewController;
import com.google.android.gms.ads.AdListener;

import java.lang.ref.WeakReference;

public class AdMobBannerViewListener extends AdListener {
    private static final String TAG = AdMobBannerViewListener.class.getSimpleName();
    /**
     * Held weakly so this listener does not keep the controller reachable; get() returns null once
     * it has been collected.
     */
    private WeakReference<APBannerViewController> controller;

    public AdMobBannerViewListener(APBannerViewController controller) {
        this.controller = new WeakReference<>(controller);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (controller.get() != null) {
            controller.get().switchToNextProvider();
        }

        APLogger.error(TAG, "failed to lunch ad banner, error code=" + errorCode);
    }
}
