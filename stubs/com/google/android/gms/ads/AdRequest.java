/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: every ad request ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on
 * the main looper, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad request.
 */
public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Answers a request the way an ad network without inventory does (stand-in helper).
     */
    public static void answerNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
