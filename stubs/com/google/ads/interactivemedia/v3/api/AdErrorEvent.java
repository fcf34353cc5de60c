/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdErrorEvent of the Google IMA SDK (interactivemedia is not served); AdsLoader
 * and AdsManager say what the stand-in does.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Tells that an ad could not be loaded or played.
 */
public final class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
