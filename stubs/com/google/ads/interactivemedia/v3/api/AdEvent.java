/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdEvent of the Google IMA SDK (interactivemedia is not served); AdsLoader
 * and AdsManager say what the stand-in does.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * A step of an ad's playback.
 */
public final class AdEvent {

    /**
     * LOADED: the ad can start; CONTENT_RESUME_REQUESTED: the ad is over and the content goes on.
     */
    public enum AdEventType {
        LOADED,
        CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
