/*
 * Builds a MediaPlayer in onActivityCreated, attaches it to the surface fragment's holder, and
 * prepares the stream asynchronously. The prepared callback, onResume and onPause together make
 * playback follow the fragment's resumed state, and startOnResume is the state the prepared
 * callback shares with onResume. onDestroy releases the player and sets it to null, which the
 * surface callbacks and onResume check before using it.
 */
package com.calletro.genericapp.androidTv.media;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.calletro.genericapp.androidTv.PlayerAnalyticsHelper;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;

import java.io.IOException;

/**
 * Plays the loaded playable (argument TvVideoActivity.PLAYABLE_ITEM_KEY) with the platform
 * MediaPlayer on the surface of the VideoSurfaceFragment beside it, and reports play and pause
 * through PlayerAnalyticsHelper. A stream that cannot be played shows the activity's error dialog.
 */
public class VideoConsumptionFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = VideoConsumptionFragment.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private PlayerAnalyticsHelper analyticsHelper;
    private Playable playable;
    // Prepared while the screen was paused: playback starts when it resumes.
    private boolean startOnResume;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's arguments must carry the playable under this key.
        playable = (Playable) getArguments().getSerializable(TvVideoActivity.PLAYABLE_ITEM_KEY);
        mediaPlayer = new MediaPlayer();
        analyticsHelper = new PlayerAnalyticsHelper(mediaPlayer, playable);

        // The surface fragment is looked up by the tag "VideoSurfaceFragment", so the activity
        // must add it under that tag, with its view already made, before this runs. Otherwise no
        // holder callback is registered and the player gets no display.
        VideoSurfaceFragment surfaceFragment = (VideoSurfaceFragment) getFragmentManager()
                .findFragmentByTag("VideoSurfaceFragment");
        if (surfaceFragment != null && surfaceFragment.getSurfaceView() != null) {
            surfaceFragment.getSurfaceView().getHolder().addCallback(this);
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Preparation can finish after the screen was paused. Starting then would play off
                // screen, so the start waits for onResume.
                if (!isResumed()) {
                    startOnResume = true;
                    return;
                }
                player.start();
                // Live and VOD playables report different play events.
                if (playable.isLive()) {
                    analyticsHelper.OnPlayLiveAnalytics();
                } else {
                    analyticsHelper.OnPlayVodAnalytics();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener.
                showError();
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(playable.getContentVideoURL());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            APLogger.error(TAG, "cannot play " + playable.getContentVideoURL(), e);
            showError();
        }
    }

    private void showError() {
        // The dialog is shown only while the host is a TvVideoActivity. With any other host, or
        // none, the error is only logged or dropped.
        if (getActivity() instanceof TvVideoActivity) {
            ((TvVideoActivity) getActivity()).showMediaErroDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the start path in onPrepared. The flag is cleared first, so a later resume does
        // not start playback a second time.
        if (startOnResume && mediaPlayer != null) {
            startOnResume = false;
            mediaPlayer.start();
            if (playable.isLive()) {
                analyticsHelper.OnPlayLiveAnalytics();
            } else {
                analyticsHelper.OnPlayVodAnalytics();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause is reported only when playback was actually running, so pausing before
        // preparation finished reports nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            analyticsHelper.OnPauseAnalytics();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releasing frees the native player. Setting the field to null lets the surface
            // callbacks and onResume skip it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The surface can appear either before or after preparation finishes. The display is
            // bound whenever the surface arrives.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Unbinding keeps the player from drawing into a surface that no longer exists.
            mediaPlayer.setDisplay(null);
        }
    }
}
