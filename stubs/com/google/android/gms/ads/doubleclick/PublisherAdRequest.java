/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: every ad request ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on
 * the main looper, so the app's no-ad paths run.
 */
package com.google.android.gms.ads.doubleclick;

/**
 * A DFP ad request.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    /**
     * Builds a PublisherAdRequest.
     */
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
