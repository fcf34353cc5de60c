/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: an ad request is answered on the main looper with a plain ad (onAdLoaded),
 * or with onAdFailedToLoad(ERROR_CODE_NO_FILL) while a test has asked for failures
 * (AdRequest.failNextRequests), so the app's paths after loading and after a failure both run.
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
