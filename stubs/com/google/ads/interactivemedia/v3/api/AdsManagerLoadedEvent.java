/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent of the Google IMA SDK (interactivemedia is not served); AdsLoader
 * and AdsManager say what the stand-in does.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Tells that the ads of a request are loaded.
 */
public final class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
