/*
 * Stand-in for com.devbrackets.android.playlistcore.manager.BasePlaylistManager of PlaylistCore 1.x (playlistcore is not served). It keeps the
 * playlist and the listeners, sends the playback commands to the app's playlist service as
 * intents (RemoteActions), and passes the service's events on to the listeners.
 */
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.devbrackets.android.playlistcore.service.RemoteActions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handle on the playlist and its service.
 */
public abstract class BasePlaylistManager<I extends IPlaylistItem> implements PlaylistListener<I>, ProgressListener {

    private final List<I> items = new ArrayList<>();
    private int currentPosition = -1;
    private final List<PlaylistListener<I>> playlistListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private VideoPlayerApi videoPlayer;
    private PlaylistServiceCore.PlaybackState currentState = PlaylistServiceCore.PlaybackState.STOPPED;

    protected abstract Application getApplication();

    protected abstract Class<? extends Service> getMediaServiceClass();

    /**
     * Replaces the playlist; the item at startIndex becomes current.
     */
    public void setParameters(List<I> items, int startIndex) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        currentPosition = this.items.isEmpty() ? -1 : Math.max(0, Math.min(startIndex, this.items.size() - 1));
    }

    public int getItemCount() {
        return items.size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public I getCurrentItem() {
        return currentPosition >= 0 && currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    public boolean isNextAvailable() {
        return currentPosition + 1 < items.size();
    }

    public boolean isPreviousAvailable() {
        return currentPosition > 0;
    }

    /**
     * Moves to the next item and returns it (null at the end).
     */
    public I next() {
        if (isNextAvailable()) {
            currentPosition++;
            return getCurrentItem();
        }
        return null;
    }

    /**
     * Moves to the previous item and returns it (null at the start).
     */
    public I previous() {
        if (isPreviousAvailable()) {
            currentPosition--;
            return getCurrentItem();
        }
        return null;
    }

    public PlaylistServiceCore.PlaybackState getCurrentPlaybackState() {
        return currentState;
    }

    /**
     * Starts the service playing the current item from seekPosition (ms).
     */
    public void play(long seekPosition, boolean startPaused) {
        Intent intent = serviceIntent(RemoteActions.ACTION_START_SERVICE);
        intent.putExtra(RemoteActions.ACTION_EXTRA_SEEK_POSITION, seekPosition);
        intent.putExtra(RemoteActions.ACTION_EXTRA_START_PAUSED, startPaused);
        getApplication().startService(intent);
    }

    public void invokePausePlay() {
        getApplication().startService(serviceIntent(RemoteActions.ACTION_PLAY_PAUSE));
    }

    public void invokeNext() {
        getApplication().startService(serviceIntent(RemoteActions.ACTION_NEXT));
    }

    public void invokePrevious() {
        getApplication().startService(serviceIntent(RemoteActions.ACTION_PREVIOUS));
    }

    public void invokeStop() {
        getApplication().startService(serviceIntent(RemoteActions.ACTION_STOP));
    }

    public void invokeSeekStarted() {
        getApplication().startService(serviceIntent(RemoteActions.ACTION_SEEK_STARTED));
    }

    public void invokeSeekEnded(long seekPosition) {
        Intent intent = serviceIntent(RemoteActions.ACTION_SEEK_ENDED);
        intent.putExtra(RemoteActions.ACTION_EXTRA_SEEK_POSITION, seekPosition);
        getApplication().startService(intent);
    }

    private Intent serviceIntent(String action) {
        Intent intent = new Intent(getApplication(), getMediaServiceClass());
        intent.setAction(action);
        return intent;
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        if (!playlistListeners.contains(listener)) {
            playlistListeners.add(listener);
        }
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public VideoPlayerApi getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(VideoPlayerApi videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public boolean onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious) {
        for (PlaylistListener<I> listener : playlistListeners) {
            listener.onPlaylistItemChanged(currentItem, hasNext, hasPrevious);
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState) {
        currentState = playbackState;
        for (PlaylistListener<I> listener : playlistListeners) {
            listener.onPlaybackStateChanged(playbackState);
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(MediaProgress mediaProgress) {
        for (ProgressListener listener : progressListeners) {
            listener.onProgressUpdated(mediaProgress);
        }
        return true;
    }
}
