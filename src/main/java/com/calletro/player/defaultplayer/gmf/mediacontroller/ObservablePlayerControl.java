/*
 * Wraps another GmfMediaController and passes most calls straight through to it, adding side
 * effects only to start and pause. Each of those two logs an analytics event with the current
 * position and then notifies every registered PlayerControlCallback in list order. Pause also
 * marks the player returned by PlayersManager as Paused and stores the position it logs. Callbacks
 * can be added or removed one at a time, or the whole list can be replaced. getAudioSessionId is
 * the one other method that adds logic: it returns -1 on older Android versions instead of asking
 * the wrapped controller.
 */
package com.calletro.player.defaultplayer.gmf.mediacontroller;

import android.os.Build;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import java.util.ArrayList;
import java.util.List;

public class ObservablePlayerControl implements GmfMediaController {

    /**
     * Stays -1 until the first pause, which stores the position read before the wrapped controller
     * is paused.
     */
    private int lastSavedPosition = -1;

    List<PlayerControlCallback> callbacks;
    GmfMediaController mMediaPlayerControl;

    public ObservablePlayerControl(GmfMediaController mediaController) {
        mMediaPlayerControl = mediaController;
        callbacks = new ArrayList<PlayerControlCallback>();
    }

    /**
     * The given list replaces the current one and is used directly, so later addCallback and
     * removeCallback calls change the caller's list. A null list makes start and pause throw when
     * they loop over it.
     */
    public void setCallbacks(List<PlayerControlCallback> callbacks) {
        this.callbacks = callbacks;
    }

    public void addCallback(PlayerControlCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(PlayerControlCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void start() {
        mMediaPlayerControl.start();
        // The position is read after the wrapped start, so the event records where playback
        // resumes.
        AnalyticsAgentUtil.logPlayEvent(mMediaPlayerControl.getCurrentPosition());
        // Listeners run only after the wrapped controller has started and the event is logged.
        // With the default ArrayList, adding or removing a callback from inside onPlay throws
        // ConcurrentModificationException.
        for (PlayerControlCallback callback: callbacks) {
            callback.onPlay();
        }
    }

    @Override
    public void pause() {
        // The shared player state is set to Paused before the position is read and before the
        // wrapped controller pauses.
        PlayersManager.getCurrentPlayer().setPlayerState(PlayerContract.State.Paused);
        // The position is captured before the wrapped pause, so the stored and logged value is the
        // playback point at the moment pause was requested.
        lastSavedPosition = mMediaPlayerControl.getCurrentPosition();
        AnalyticsAgentUtil.logPauseEvent(lastSavedPosition);
        mMediaPlayerControl.pause();
        for (PlayerControlCallback callback: callbacks) {
            callback.onPause();
        }
    }

    @Override
    public int getDuration() {
        return mMediaPlayerControl.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayerControl.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayerControl.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerControl.isPlaying();
    }

    @Override
    public void setVolume(boolean mute) {
        mMediaPlayerControl.setVolume(mute);
    }

    @Override
    public boolean isVolume() {
        return mMediaPlayerControl.isVolume();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayerControl.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mMediaPlayerControl.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mMediaPlayerControl.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mMediaPlayerControl.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        // JELLY_BEAN_MR2 is API level 18. Below it the wrapped controller is not asked at all and
        // -1 is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? mMediaPlayerControl.getAudioSessionId() : -1;
    }
}
