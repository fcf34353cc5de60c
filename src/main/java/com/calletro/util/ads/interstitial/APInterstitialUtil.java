package com.calletro.util.ads.interstitial;

import android.app.Activity;

import com.calletro.util.APLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Loads a full-screen ad for an ad unit and shows it as soon as it is loaded.
 */
public class APInterstitialUtil {

    private static final String TAG = APInterstitialUtil.class.getSimpleName();

    private APInterstitialUtil() {
    }

    /**
     * Loads the ad unit as an AdMob interstitial (isInterstitial) or a DFP publisher
     * interstitial; the listener hears of a failed load or of the ad being closed.
     */
    public static void loadInterstitial(Activity activity, String adUnitId, boolean isInterstitial, final InterstitialListener listener) {
        if (isInterstitial) {
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new ShowingAdListener(listener) {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            final PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(activity);
            publisherInterstitialAd.setAdUnitId(adUnitId);
            publisherInterstitialAd.setAdListener(new ShowingAdListener(listener) {
                @Override
                public void onAdLoaded() {
                    publisherInterstitialAd.show();
                }
            });
            publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Passes a failed load and the close on to the app's listener.
     */
    private abstract static class ShowingAdListener extends AdListener {

        private final InterstitialListener listener;

        ShowingAdListener(InterstitialListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            APLogger.debug(TAG, "interstitial failed to load, error " + errorCode);
            if (listener != null) {
                listener.onAdLoadFailure();
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
