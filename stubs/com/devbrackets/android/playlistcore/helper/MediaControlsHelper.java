/*
 * Stand-in for com.devbrackets.android.playlistcore.helper.MediaControlsHelper of PlaylistCore 1.x (playlistcore is not served): the lock-screen
 * and headset media controls; here it keeps what the service last passed to them.
 */
package com.devbrackets.android.playlistcore.helper;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * The media controls of the playlist service.
 */
public class MediaControlsHelper {

    protected final Context context;
    protected final Class<? extends Service> mediaServiceClass;
    protected String title;
    protected String album;
    protected String artist;
    protected Bitmap artwork;
    protected boolean playing;

    public MediaControlsHelper(Context context, Class<? extends Service> mediaServiceClass) {
        this.context = context;
        this.mediaServiceClass = mediaServiceClass;
    }

    /**
     * Shows an item and whether it plays.
     */
    public void update(String title, String album, String artist, Bitmap mediaArtwork, boolean playing) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.artwork = mediaArtwork;
        this.playing = playing;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        artwork = null;
    }
}
