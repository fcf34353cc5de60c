/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: every ad request ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on
 * the main looper, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen AdMob ad.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdRequest.answerNoFill(adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad when one is loaded (never here).
     */
    public void show() {
    }
}
