package com.calletro.player.defaultplayer.gmf.mediacontroller;

/**
 * Told when the user plays or pauses the inline player through its controls.
 */
public interface PlayerControlCallback {

    void onPlay();

    void onPause();
}
