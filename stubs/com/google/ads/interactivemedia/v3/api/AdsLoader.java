/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdsLoader of the Google IMA SDK
 * (interactivemedia is not served). An ads request fetches its ad tag URL on a thread of its own
 * and reads the first MediaFile of the VAST answer; the AdsManager of that video is handed to the
 * loaded listeners on the main looper. An answer that is not a VAST ad with a media file, or a
 * request that fails, goes to the error listeners instead.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests ads.
 */
public final class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    AdsLoader(Context context) {
        this.context = context;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mediaUrl = null;
                String failure;
                try {
                    mediaUrl = readMediaFile(request.getAdTagUrl());
                    failure = mediaUrl == null ? "no media file in the ad of " + request.getAdTagUrl() : null;
                } catch (Exception e) {
                    failure = "ad request failed: " + e;
                }
                final String url = mediaUrl;
                final String error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            AdErrorEvent event = new AdErrorEvent(new AdError(error));
                            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                                listener.onAdError(event);
                            }
                        } else {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                                    new AdsManager(context, request.getAdDisplayContainer().getAdContainer(), url));
                            for (AdsLoadedListener listener : loadedListeners) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** The URL of the first MediaFile of the VAST ad at adTagUrl, or null. */
    private static String readMediaFile(String adTagUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("MediaFile");
                return files.getLength() > 0 ? files.item(0).getTextContent().trim() : null;
            }
        } finally {
            connection.disconnect();
        }
    }
}
