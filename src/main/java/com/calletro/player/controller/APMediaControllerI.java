package com.calletro.player.controller;

/**
 * The media controller of a player screen.
 */
public interface APMediaControllerI {

    /**
     * The bar that marks the midroll breaks on the seek bar, or null when the controller has none.
     */
    MidrollView getMidrollImageView();
}
