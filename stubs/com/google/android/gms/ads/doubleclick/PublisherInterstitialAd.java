/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: every ad request ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on
 * the main looper, so the app's no-ad paths run.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * A full-screen DFP ad.
 */
public final class PublisherInterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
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

    public void loadAd(PublisherAdRequest request) {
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
