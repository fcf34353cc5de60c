/*
 * Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient of the Cast framework
 * (not served). load() makes the media the current queue item and reports a status update, as a
 * receiver would.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the media on the receiver.
 */
public class RemoteMediaClient {

    /**
     * Status callbacks.
     */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaQueueItem currentItem;
    private boolean playing;
    private long position;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaQueueItem getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getApproximateStreamPosition() {
        return position;
    }

    /**
     * Loads the media at the position given (ms).
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        currentItem = new MediaQueueItem(mediaInfo);
        playing = autoplay;
        position = playPosition;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onMetadataUpdated();
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
