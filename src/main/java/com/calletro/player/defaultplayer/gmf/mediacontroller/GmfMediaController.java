package com.calletro.player.defaultplayer.gmf.mediacontroller;

import android.widget.MediaController;

/**
 * What the inline player's controls act on: the platform's media player controls and the sound.
 */
public interface GmfMediaController extends MediaController.MediaPlayerControl {

    /**
     * Mutes (true) or unmutes the video.
     */
    void setVolume(boolean mute);

    /**
     * True while the video plays with sound.
     */
    boolean isVolume();
}
