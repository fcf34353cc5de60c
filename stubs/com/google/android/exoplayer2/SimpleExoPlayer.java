/*
 * Stand-in for com.google.android.exoplayer2.SimpleExoPlayer of ExoPlayer r2.7 (exoplayer-core/-ui are not served). Nothing is decoded: prepare() goes
 * to BUFFERING and then, on the main looper, to READY, and the listeners hear each change; the
 * renderers are video, audio and text; an HLS source has a subtitle group for each subtitle entry
 * of its playlist (#EXT-X-MEDIA:TYPE=SUBTITLES, read from the source's Uri), others have none.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final int[] RENDERER_TYPES = {2, 1, 3};

    private final TrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private int videoScalingMode;
    private float volume = 1f;
    private MediaSource mediaSource;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        if (trackSelector instanceof MappingTrackSelector) {
            // one video and one audio group, and the subtitle (text) groups of an HLS playlist
            ((MappingTrackSelector) trackSelector).onPrepared(new int[] {1, 1, subtitleGroups(mediaSource)});
        }
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SimpleExoPlayer.this.mediaSource != null) {
                    setState(STATE_READY);
                }
            }
        });
    }

    /** The subtitle entries of an HLS source's playlist; none for other sources or an unreadable playlist. */
    private static int subtitleGroups(MediaSource mediaSource) {
        if (!(mediaSource instanceof HlsMediaSource)) {
            return 0;
        }
        try (BufferedReader playlist = new BufferedReader(new InputStreamReader(
                new URL(((HlsMediaSource) mediaSource).getUri().toString()).openStream(), StandardCharsets.UTF_8))) {
            return (int) playlist.lines().filter(line -> line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=SUBTITLES")).count();
        } catch (IOException e) {
            return 0;
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }
}
