package com.calletro.feed.interfaces;

/**
 * Told when an inline player of a feed row starts playing.
 */
public interface PlayerObserverI {
    void onPlayerStarted(PlayersDataI player);
}
