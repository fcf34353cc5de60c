/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdError of the Google IMA SDK (interactivemedia is not served); AdsLoader
 * and AdsManager say what the stand-in does.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Why an ad failed.
 */
public final class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
