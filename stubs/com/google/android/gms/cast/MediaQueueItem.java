/*
 * Stand-in for com.google.android.gms.cast.MediaQueueItem of the Cast SDK (not served): an item
 * of the receiver's queue.
 */
package com.google.android.gms.cast;

/**
 * A queued media item.
 */
public class MediaQueueItem {

    private final MediaInfo media;

    public MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }
}
