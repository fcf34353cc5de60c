package com.calletro.player.controller;

/**
 * The controls shown over a video: shown and hidden by the player screen.
 */
public interface APMediaControllerI {

    void show();

    void hide();

    /**
     * The bar that marks the midroll breaks on the seek bar; null for controls without one.
     */
    default MidrollView getMidrollImageView() {
        return null;
    }
}
