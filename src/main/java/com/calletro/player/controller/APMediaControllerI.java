package com.calletro.player.controller;

/**
 * The controls shown over a video: shown and hidden by the player screen.
 */
public interface APMediaControllerI {

    void show();

    void hide();
}
