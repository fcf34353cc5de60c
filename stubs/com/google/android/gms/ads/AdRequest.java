/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: an ad request is answered on the main looper with a plain ad (onAdLoaded),
 * or with onAdFailedToLoad(ERROR_CODE_NO_FILL) while a test has asked for failures
 * (AdRequest.failNextRequests), so the app's paths after loading and after a failure both run.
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

    /** The SDK's activity that shows a full-screen ad. */
    public static final String AD_ACTIVITY = "com.google.android.gms.ads.AdActivity";

    private static int failuresToCome;

    private AdRequest() {
    }

    /**
     * Makes the next count ad requests fail with ERROR_CODE_NO_FILL (for tests).
     */
    public static synchronized void failNextRequests(int count) {
        failuresToCome = count;
    }

    /**
     * Answers a request (stand-in helper): with a plain ad, or with ERROR_CODE_NO_FILL while
     * failures were asked for. Returns whether an ad comes.
     */
    public static boolean answer(final AdListener listener) {
        final boolean fill;
        synchronized (AdRequest.class) {
            fill = failuresToCome == 0;
            if (!fill) {
                failuresToCome--;
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fill) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
        return fill;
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
