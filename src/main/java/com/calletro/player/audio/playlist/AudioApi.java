/*
 * Adapts an ExoMedia AudioPlayer to the playlist-core AudioPlayerApi so the playlist service can
 * drive it. Control calls pass straight to the player. The player's prepared, completion, error,
 * seek and buffer events come back through this object and go on to the one MediaStatusListener
 * the service sets, with this adapter as their source. The buffer percentage is kept from those
 * events, since it is read through the API and not asked from the player.
 */
package com.calletro.player.audio.playlist;

import android.content.Context;
import android.net.Uri;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

/**
 * The playlist service's audio player: an ExoMedia AudioPlayer behind the playlist API.
 */
public class AudioApi implements AudioPlayerApi, OnPreparedListener, OnCompletionListener, OnErrorListener,
        OnSeekCompletionListener, OnBufferUpdateListener {

    private final AudioPlayer audioPlayer;
    private MediaStatusListener statusListener;
    /**
     * Last buffering percent the player reported; 0 until the first update arrives.
     */
    private int bufferPercent;

    public AudioApi(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        // Because all five listeners are set here, events that fire before setMediaStatusListener
        // is called are dropped by the null checks below, not queued.
        audioPlayer.setOnPreparedListener(this);
        audioPlayer.setOnCompletionListener(this);
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnSeekCompletionListener(this);
        audioPlayer.setOnBufferUpdateListener(this);
    }

    @Override
    public boolean isPlaying() {
        return audioPlayer.isPlaying();
    }

    @Override
    public void play() {
        audioPlayer.start();
    }

    @Override
    public void pause() {
        audioPlayer.pause();
    }

    @Override
    public void stop() {
        audioPlayer.stopPlayback();
    }

    @Override
    public void reset() {
        audioPlayer.reset();
    }

    @Override
    public void release() {
        audioPlayer.release();
    }

    @Override
    public void setVolume(float left, float right) {
        audioPlayer.setVolume(left, right);
    }

    @Override
    public void seekTo(long milliseconds) {
        audioPlayer.seekTo(milliseconds);
    }

    @Override
    public long getCurrentPosition() {
        return audioPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return audioPlayer.getDuration();
    }

    @Override
    public int getBufferedPercent() {
        return bufferPercent;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // The context goes unused, since the ExoMedia player takes only the URI.
        audioPlayer.setDataSource(uri);
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void setStreamType(int streamType) {
        audioPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        audioPlayer.setWakeMode(context, mode);
    }

    @Override
    public void onPrepared() {
        if (statusListener != null) {
            statusListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion() {
        if (statusListener != null) {
            statusListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(Exception e) {
        // With no listener the error counts as not handled (false); otherwise the listener's
        // answer decides.
        return statusListener != null && statusListener.onError(this);
    }

    @Override
    public void onSeekComplete() {
        if (statusListener != null) {
            statusListener.onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Stored before forwarding, so getBufferedPercent already returns the new value when the
        // listener reads it.
        bufferPercent = percent;
        if (statusListener != null) {
            statusListener.onBufferingUpdate(this, percent);
        }
    }
}
