/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: every ad request ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on
 * the main looper, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
