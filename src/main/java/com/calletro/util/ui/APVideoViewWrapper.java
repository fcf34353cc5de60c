package com.calletro.util.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.calletro.player.wrappers.AkamaiPlayerWrapper;
import com.calletro.player.wrappers.LVMediaPlayerWrapper;
import com.calletro.player.wrappers.MediaPlayerWrapper;
import com.calletro.player.wrappers.NativePlayerWrapper;
import com.calletro.player.wrappers.PlayerViewWrapper;
import com.calletro.player.wrappers.VitamioPlayerWrapper;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;

/**
 * The video view of the player screens. It plays through a player engine (a PlayerViewWrapper):
 * the platform's VideoView unless the app property player_engine names another one (akamai,
 * lifevibes, vitamio or media_player). Positions and durations are in ms. The play, pause and
 * seek listeners hear what the screen asks of the view.
 */
public class APVideoViewWrapper extends FrameLayout {

    private static final String TAG = APVideoViewWrapper.class.getSimpleName();

    /**
     * The app property that names the player engine.
     */
    public static final String PLAYER_ENGINE_KEY = "player_engine";

    private PlayerViewWrapper playerView;
    private OnPlayListener onPlayListener;
    private OnPauseListener onPauseListener;
    private OnSeekListener onSeekListener;

    public APVideoViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public APVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        playerView = createPlayerView(context);
        View view = playerView.getPlayerView();
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    private static PlayerViewWrapper createPlayerView(Context context) {
        String engine = AppData.getProperty(PLAYER_ENGINE_KEY);
        APLogger.debug(TAG, "player engine: " + engine);
        if ("akamai".equals(engine)) {
            return new AkamaiPlayerWrapper(context);
        } else if ("lifevibes".equals(engine)) {
            return new LVMediaPlayerWrapper(context);
        } else if ("vitamio".equals(engine) && VitamioPlayerWrapper.handleLiveStreamPrerequisites(context)) {
            return new VitamioPlayerWrapper(context);
        } else if ("media_player".equals(engine)) {
            return new MediaPlayerWrapper(context);
        }
        return new NativePlayerWrapper(context);
    }

    public void setVideoURI(Uri uri) {
        playerView.setVideoURI(uri);
    }

    /**
     * Reports the playable to the player analytics.
     */
    public void setPlayable(Playable playable) {
        playerView.setPlayable(playable);
    }

    public void start() {
        playerView.start();
        if (onPlayListener != null) {
            onPlayListener.onPlay();
        }
    }

    public void pause() {
        playerView.pause();
        if (onPauseListener != null) {
            onPauseListener.onPause();
        }
    }

    public void seekTo(int msec) {
        playerView.onSeekStart(msec);
        playerView.seekTo(msec);
        if (onSeekListener != null) {
            onSeekListener.seekTo(msec);
        }
    }

    public void stopPlayback() {
        playerView.stopPlayback();
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public int getCurrentPosition() {
        return playerView.getCurrentPosition();
    }

    /**
     * The position saved by the last pause.
     */
    public int getCachedCurrentPosition() {
        return playerView.getCachedCurrentPosition();
    }

    public int getDuration() {
        return playerView.getDuration();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        playerView.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        playerView.setOnErrorListener(listener);
    }

    public void setOnPlaybackCompletionListener(OnPlaybackCompletionListener listener) {
        playerView.setOnPlaybackCompletionListener(listener);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        onPlayListener = listener;
    }

    public void setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        onSeekListener = listener;
    }

    /**
     * The host screen's onPause.
     */
    public void onPause() {
        playerView.onPause();
    }

    /**
     * The host screen's onResume.
     */
    public void onResume() {
        playerView.onResume();
    }

    /**
     * The host screen's onDestroy.
     */
    public void onDestroy() {
        playerView.onDestroy();
    }

    /**
     * Told when the media is ready to play; mp is the engine's player (null for some engines).
     */
    public interface OnPreparedListener {
        void onPrepared(Object mp);
    }

    /**
     * Told about a playback error; returns true when it handled the error.
     */
    public interface OnErrorListener {
        boolean onError(Object mp, int what, int extra);
    }

    /**
     * Told when the media played to its end.
     */
    public interface OnPlaybackCompletionListener {
        void onPlayabackCompletion(Object mp);
    }

    /**
     * Told about the engine's info codes (buffering start 701, end 702, ...).
     */
    public interface OnInfoListener {
        void onInfo(Object mp, int what, int extra);
    }

    /**
     * Told when the player screen resumes.
     */
    public interface OnResumeListener {
        void onResume();
    }

    /**
     * Told when playback is seeked to a position (ms).
     */
    public interface OnSeekListener {
        void seekTo(int position);
    }

    /**
     * Told when playback starts.
     */
    public interface OnPlayListener {
        void onPlay();
    }

    /**
     * Told when playback is paused.
     */
    public interface OnPauseListener {
        void onPause();
    }
}
