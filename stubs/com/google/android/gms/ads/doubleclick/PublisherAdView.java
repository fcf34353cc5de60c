/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: an ad request is answered on the main looper with a plain ad (onAdLoaded),
 * or with onAdFailedToLoad(ERROR_CODE_NO_FILL) while a test has asked for failures
 * (AdRequest.failNextRequests), so the app's paths after loading and after a failure both run. The view stays empty.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * A DFP banner view.
 */
public final class PublisherAdView extends FrameLayout {

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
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
        AdRequest.answer(adListener);
    }

}
