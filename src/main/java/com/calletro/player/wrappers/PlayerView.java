package com.calletro.player.wrappers;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * A video engine behind APVideoViewWrapper: it plays a uri in its own view, reports positions and
 * durations in ms and takes the host's lifecycle calls.
 */
public interface PlayerView {

    void setVideoURI(Uri uri);

    void setPlayable(Playable playable);

    void start();

    void pause();

    void seekTo(int msec);

    void stopPlayback();

    boolean isPlaying();

    boolean isPaused();

    int getCurrentPosition();

    int getDuration();

    /**
     * False when the engine reloads the stream itself.
     */
    boolean handleReload();

    void setMediaController(Object mediaController);

    void toggleMediaControllerState();

    View getPlayerView();

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setOnPreparedListener(APVideoViewWrapper.OnPreparedListener listener);

    void setOnErrorListener(APVideoViewWrapper.OnErrorListener listener);

    void setOnPlaybackCompletionListener(APVideoViewWrapper.OnPlaybackCompletionListener listener);

    void setOnInfoListener(APVideoViewWrapper.OnInfoListener listener);

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSeekStart(int msec);

    void onSeekEnd();

    void onVideoEnd();

    void addSubtitles();

    void removeSubtitles();

    boolean isSubtitlesEnabled();
}
