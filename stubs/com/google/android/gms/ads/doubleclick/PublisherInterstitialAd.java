/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: an ad request is answered on the main looper with a plain ad (onAdLoaded),
 * or with onAdFailedToLoad(ERROR_CODE_NO_FILL) while a test has asked for failures
 * (AdRequest.failNextRequests), so the app's paths after loading and after a failure both run.
 */
package com.google.android.gms.ads.doubleclick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
        loaded = AdRequest.answer(adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad in the SDK's full-screen ad activity.
     */
    public void show() {
        if (loaded) {
            Intent intent = new Intent().setClassName(context, AdRequest.AD_ACTIVITY);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
