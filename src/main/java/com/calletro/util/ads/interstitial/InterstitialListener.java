package com.calletro.util.ads.interstitial;

/**
 * Told when an interstitial could not be loaded or was closed, so the app goes on.
 */
public interface InterstitialListener {

    void onAdLoadFailure();

    void onAdClosed();
}
