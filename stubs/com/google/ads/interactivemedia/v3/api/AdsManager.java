/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdsManager of the Google IMA SDK
 * (interactivemedia is not served). It plays the one video of its ad in a VideoView that it adds
 * to the ad container: init() reports LOADED, start() plays the video, and its end reports
 * CONTENT_RESUME_REQUESTED (a video that fails: an ad error). The view is removed at the end.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the loaded ads.
 */
public final class AdsManager {

    private final Context context;
    private final ViewGroup container;
    private final String mediaUrl;
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private VideoView videoView;

    AdsManager(Context context, ViewGroup container, String mediaUrl) {
        this.context = context;
        this.container = container;
        this.mediaUrl = mediaUrl;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        videoView = new VideoView(context);
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                destroy();
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                destroy();
                AdErrorEvent event = new AdErrorEvent(new AdError("ad video failed: " + what + "/" + extra));
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(mediaUrl));
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /** Stops the ad and removes its view. */
    public void destroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            container.removeView(videoView);
            videoView = null;
        }
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }
}
