/*
 * Holds only the small state the player interface asks for: the lazy-load flag, the hold flag, and
 * the state last set from outside. That last state alone decides isPlayerPlaying. Full-screen play
 * hands the base player's first playable to TvVideoActivity.
 */
package com.calletro.genericapp.androidTv.media;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.player.defaultplayer.BasePlayer;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;

/**
 * The built-in player on TV (PlayersManager loads it by name when the device is a TV): it plays
 * full screen in TvVideoActivity, which resolves the stream through PlayerLoader. There is no
 * inline player on TV.
 */
public class TvDefaultPlayerWrapper extends BasePlayer {

    /**
     * The player starts as DetachedFromCell. Only setPlayerState changes this value.
     */
    private State playerState = State.DetachedFromCell;
    private boolean lazyLoaded;
    private boolean onHold;

    @Override
    public void playInFullscreen(PlayableConfiguration playableConfiguration, int requestCode, Context context) {
        // The activity is started from the given context. What plays is the base player's first
        // playable.
        TvVideoActivity.lunchVideoActivity(context, getFirstPlayable());
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.Default;
    }

    @Override
    public void setIsLazyLoadedPlayer(boolean isLazyLoaded) {
        lazyLoaded = isLazyLoaded;
    }

    @Override
    public boolean isLazyLoadedPlayer() {
        return lazyLoaded;
    }

    @Override
    public void setPlayerState(State playerState) {
        this.playerState = playerState;
    }

    @Override
    public void attachInline(ViewGroup container) {
    }

    @Override
    public void removeInline(ViewGroup container) {
    }

    @Override
    public void playInline(PlayableConfiguration playableConfiguration) {
    }

    @Override
    public void stopInline() {
    }

    @Override
    public void pauseInline() {
    }

    @Override
    public void resumeInline() {
    }

    @Override
    public void setPlayerOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    @Override
    public boolean isPlayerOnHold() {
        return onHold;
    }

    @Override
    public boolean isPlayerPlaying() {
        // Only State.Playing counts as playing. Every other state, including the initial
        // DetachedFromCell, reports false.
        return playerState == State.Playing;
    }

    @Override
    public boolean isAdPlaying() {
        // This player never reports an ad as playing.
        return false;
    }
}
