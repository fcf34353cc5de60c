/*
 * A play/stop toggle for an audio clip, where a non-null MediaPlayer means preparing or playing. A
 * tap with no player creates one for the URL, prepares it asynchronously, starts it once prepared
 * and tells the observer; the next tap releases it. resetPlayer releases the player and restores
 * the play label, and other code can call it through PlayersDataI to stop this player.
 */
package com.calletro.feed.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calletro.feed.interfaces.PlayerObserverI;
import com.calletro.feed.interfaces.PlayersDataI;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

/**
 * The audio player of an inline question row: a play button that plays the question's clip (and
 * tells the observer) and stops it on the next tap.
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener, PlayersDataI {

    private static final String TAG = AudioPlayerView.class.getSimpleName();

    private final Button playButton;
    private PlayerObserverI observer;
    private MediaPlayer mediaPlayer;
    private String url;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new Button(context);
        playButton.setOnClickListener(this);
        addView(playButton);
        // Sets the initial play label; no player exists yet, so nothing is released.
        resetPlayer();
    }

    public void setObserver(PlayerObserverI observer) {
        this.observer = observer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // A second tap stops and releases the player instead of starting another.
        if (mediaPlayer != null) {
            resetPlayer();
            return;
        }
        mediaPlayer = new MediaPlayer();
        // The stop label is set before preparing, so a failure below turns it back into play.
        playButton.setText(StringUtil.getTextFromKey("combined_feed_audio_stop"));
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Playback starts only after the asynchronous prepare, not right after
                    // prepareAsync.
                    player.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            APLogger.error(TAG, "audio " + url + " not played: " + e.getMessage());
            resetPlayer();
            return;
        }
        // The observer is told right after preparing begins, before the sound actually starts.
        if (observer != null) {
            observer.onPlayerStarted(this);
        }
    }

    @Override
    public void resetPlayer() {
        if (mediaPlayer != null) {
            // Released and set to null, so the next tap builds a fresh player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setText(StringUtil.getTextFromKey("combined_feed_audio_play"));
    }
}
