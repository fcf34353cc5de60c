package com.calletro.player.defaultplayer.gmf;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.util.APLogger;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays the video ad of an ad tag in a container through the IMA SDK and tells once when it is
 * over, played through or failed, so that the content can start.
 */
public class ImaAdPlayer implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private static final String TAG = ImaAdPlayer.class.getSimpleName();

    /**
     * Told when the ad is over.
     */
    public interface AdEndListener {
        void onAdEnded();
    }

    private final AdEndListener listener;
    private AdsManager adsManager;
    private boolean over;
    private boolean paused;
    private boolean pendingStart;

    /**
     * Requests the ad of adTagUrl and plays it in container as soon as it is loaded, or on resume
     * when it was paused before then.
     */
    public ImaAdPlayer(Context context, ViewGroup container, String adTagUrl, AdEndListener listener) {
        this.listener = listener;
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer display = factory.createAdDisplayContainer();
        display.setAdContainer(container);
        AdsLoader loader = factory.createAdsLoader(context);
        loader.addAdsLoadedListener(this);
        loader.addAdErrorListener(this);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(display);
        loader.requestAds(request);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        adsManager = event.getAdsManager();
        if (over) {
            adsManager.destroy();
            return;
        }
        adsManager.addAdEventListener(this);
        adsManager.addAdErrorListener(this);
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        if (event.getType() == AdEvent.AdEventType.LOADED) {
            if (paused) {
                pendingStart = true;
            } else {
                adsManager.start();
            }
        } else if (event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
            end();
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        APLogger.error(TAG, "video ad failed: " + event.getError().getMessage());
        end();
    }

    public void pause() {
        paused = true;
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    public void resume() {
        paused = false;
        if (pendingStart) {
            pendingStart = false;
            adsManager.start();
        } else if (adsManager != null) {
            adsManager.resume();
        }
    }

    /**
     * Stops the ad; the end listener is not told.
     */
    public void release() {
        over = true;
        if (adsManager != null) {
            adsManager.destroy();
        }
    }

    private void end() {
        if (!over) {
            over = true;
            listener.onAdEnded();
        }
    }
}
