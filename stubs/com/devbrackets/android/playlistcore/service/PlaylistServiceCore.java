/*
 * Stand-in for com.devbrackets.android.playlistcore.service.PlaylistServiceCore of PlaylistCore 1.x (playlistcore is not served). The playback
 * core of the playlist service: it takes the RemoteActions intents, plays the manager's current
 * item through the app's player, reports states and progress (every second while playing) to
 * the manager, seeks, and moves on or stops at the end.
 */
package com.devbrackets.android.playlistcore.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.api.MediaPlayerApi;
import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.listener.MediaStatusListener;
import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

/**
 * Plays a playlist in a service.
 */
public abstract class PlaylistServiceCore<I extends IPlaylistItem, M extends BasePlaylistManager<I>> extends Service {

    /**
     * Playback states reported to the manager's listeners.
     */
    public enum PlaybackState {
        RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR
    }

    private static final long PROGRESS_INTERVAL_MS = 1000;

    protected AudioPlayerApi audioPlayer;
    protected MediaPlayerApi currentMediaPlayer;
    protected I currentPlaylistItem;
    protected boolean foregroundSetup;
    protected boolean pausedForSeek;
    protected PlaybackState currentState = PlaybackState.STOPPED;
    protected long seekToPosition = -1;
    protected boolean immediatelyPause;

    private Handler handler;
    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            if (currentMediaPlayer != null && currentState == PlaybackState.PLAYING) {
                getPlaylistManager().onProgressUpdated(new MediaProgress(currentMediaPlayer.getCurrentPosition(),
                        currentMediaPlayer.getBufferedPercent(), currentMediaPlayer.getDuration()));
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final MediaStatusListener mediaStatusListener = new MediaStatusListener() {
        @Override
        public void onPrepared(MediaPlayerApi mediaPlayerApi) {
            if (seekToPosition > 0) {
                mediaPlayerApi.seekTo(seekToPosition);
            }
            seekToPosition = -1;
            if (immediatelyPause) {
                immediatelyPause = false;
                setPlaybackState(PlaybackState.PAUSED);
            } else {
                startPlaying();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayerApi mediaPlayerApi, int percent) {
        }

        @Override
        public void onSeekComplete(MediaPlayerApi mediaPlayerApi) {
            if (pausedForSeek) {
                pausedForSeek = false;
                startPlaying();
            } else if (currentState == PlaybackState.SEEKING) {
                setPlaybackState(PlaybackState.PAUSED);
            }
        }

        @Override
        public void onCompletion(MediaPlayerApi mediaPlayerApi) {
            if (getPlaylistManager().isNextAvailable()) {
                performNext();
            } else {
                performStop();
            }
        }

        @Override
        public boolean onError(MediaPlayerApi mediaPlayerApi) {
            handler.removeCallbacks(progressPoll);
            setPlaybackState(PlaybackState.ERROR);
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        onServiceCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleRemoteAction(intent.getAction(), intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        relaxResources(true);
        stopForeground();
    }

    /**
     * Called from onCreate; set up the helpers here.
     */
    protected void onServiceCreate() {
    }

    protected abstract M getPlaylistManager();

    protected abstract AudioPlayerApi getNewAudioPlayer();

    /**
     * The volume while another app holds the audio focus for a short time.
     */
    protected abstract float getAudioDuckVolume();

    /**
     * Called when playing starts; the notification service goes to the foreground here.
     */
    protected void setupAsForeground() {
    }

    /**
     * Shows the current state in the notification.
     */
    protected void updateNotification() {
    }

    /**
     * Called for each new current item (artwork loads).
     */
    protected void onItemChanged(I item) {
    }

    /**
     * Called when playback stops.
     */
    protected void stopForeground() {
        removeForeground();
        pausedForSeek = false;
    }

    /**
     * Leaves the foreground and removes the notification.
     */
    protected void removeForeground() {
        stopForeground(true);
        foregroundSetup = false;
    }

    /**
     * Handles a RemoteActions action; returns false for an action it does not know.
     */
    protected boolean handleRemoteAction(String action, Bundle extras) {
        switch (action) {
            case RemoteActions.ACTION_START_SERVICE:
                seekToPosition = extras != null ? extras.getLong(RemoteActions.ACTION_EXTRA_SEEK_POSITION, -1) : -1;
                immediatelyPause = extras != null && extras.getBoolean(RemoteActions.ACTION_EXTRA_START_PAUSED, false);
                startItemPlayback();
                return true;
            case RemoteActions.ACTION_PLAY_PAUSE:
                performPlayPause();
                return true;
            case RemoteActions.ACTION_NEXT:
                performNext();
                return true;
            case RemoteActions.ACTION_PREVIOUS:
                performPrevious();
                return true;
            case RemoteActions.ACTION_STOP:
                performStop();
                return true;
            case RemoteActions.ACTION_SEEK_STARTED:
                performSeekStarted();
                return true;
            case RemoteActions.ACTION_SEEK_ENDED:
                performSeek(extras != null ? extras.getLong(RemoteActions.ACTION_EXTRA_SEEK_POSITION, 0) : 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Plays the manager's current item.
     */
    protected void startItemPlayback() {
        handler.removeCallbacks(progressPoll);
        currentPlaylistItem = getPlaylistManager().getCurrentItem();
        if (currentPlaylistItem == null) {
            performStop();
            return;
        }
        getPlaylistManager().onPlaylistItemChanged(currentPlaylistItem,
                getPlaylistManager().isNextAvailable(), getPlaylistManager().isPreviousAvailable());
        onItemChanged(currentPlaylistItem);
        setPlaybackState(PlaybackState.RETRIEVING);
        if (currentPlaylistItem.getMediaType() != 2 || !playVideoItem()) {
            playAudioItem();
        }
    }

    /**
     * The downloaded file when there is one, else the stream URL.
     */
    protected Uri getMediaUri(I item) {
        String downloaded = item.getDownloadedMediaUri();
        return Uri.parse(downloaded != null ? downloaded : item.getMediaUrl());
    }

    protected boolean playAudioItem() {
        if (audioPlayer == null) {
            audioPlayer = getNewAudioPlayer();
            audioPlayer.setMediaStatusListener(mediaStatusListener);
        }
        currentMediaPlayer = audioPlayer;
        setPlaybackState(PlaybackState.PREPARING);
        audioPlayer.setDataSource(this, getMediaUri(currentPlaylistItem));
        return true;
    }

    /**
     * Plays the item in the manager's video player; false when there is none.
     */
    protected boolean playVideoItem() {
        VideoPlayerApi videoPlayer = getPlaylistManager().getVideoPlayer();
        if (videoPlayer == null) {
            return false;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        currentMediaPlayer = videoPlayer;
        videoPlayer.setMediaStatusListener(mediaStatusListener);
        setPlaybackState(PlaybackState.PREPARING);
        videoPlayer.setDataSource(this, getMediaUri(currentPlaylistItem));
        return true;
    }

    private void startPlaying() {
        // This stub never requests audio focus before playing, so getAudioDuckVolume is never read
        // and nothing lowers the volume. The library's service takes audio focus and drops to that
        // volume when another app holds the focus for a short time.
        currentMediaPlayer.play();
        setPlaybackState(PlaybackState.PLAYING);
        setupAsForeground();
        handler.removeCallbacks(progressPoll);
        handler.post(progressPoll);
    }

    protected boolean isPlaying() {
        return currentMediaPlayer != null && currentMediaPlayer.isPlaying();
    }

    protected void performPlayPause() {
        if (isPlaying()) {
            currentMediaPlayer.pause();
            handler.removeCallbacks(progressPoll);
            setPlaybackState(PlaybackState.PAUSED);
        } else if (currentMediaPlayer != null && currentState == PlaybackState.PAUSED) {
            startPlaying();
        }
    }

    protected void performNext() {
        if (getPlaylistManager().next() != null) {
            seekToPosition = -1;
            immediatelyPause = false;
            startItemPlayback();
        }
    }

    protected void performPrevious() {
        if (getPlaylistManager().previous() != null) {
            seekToPosition = -1;
            immediatelyPause = false;
            startItemPlayback();
        }
    }

    protected void performStop() {
        handler.removeCallbacks(progressPoll);
        setPlaybackState(PlaybackState.STOPPED);
        relaxResources(true);
        stopForeground();
        stopSelf();
    }

    /**
     * Pauses for a seek; playback resumes when the seek completes if it was playing.
     */
    protected void performSeekStarted() {
        pausedForSeek = isPlaying();
        if (pausedForSeek) {
            currentMediaPlayer.pause();
            handler.removeCallbacks(progressPoll);
        }
        setPlaybackState(PlaybackState.SEEKING);
    }

    protected void performSeek(long position) {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.seekTo(position);
        }
    }

    protected void relaxResources(boolean releasePlayer) {
        if (handler != null) {
            handler.removeCallbacks(progressPoll);
        }
        if (releasePlayer && audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        currentMediaPlayer = null;
    }

    protected void setPlaybackState(PlaybackState state) {
        currentState = state;
        M manager = getPlaylistManager();
        if (manager != null) {
            manager.onPlaybackStateChanged(state);
        }
        // a stopped or failed item leaves the notification as it is; stopping removes it
        if (state != PlaybackState.STOPPED && state != PlaybackState.ERROR) {
            updateNotification();
        }
    }
}
