package com.calletro.feed.interfaces;

/**
 * An inline player of a feed row (video or audio).
 */
public interface PlayersDataI {

    /**
     * Stops the playback and shows the player as before it started.
     */
    void resetPlayer();
}
