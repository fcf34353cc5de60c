/*
 * Wires its button and seek bar to the wrapped player and runs two timers. One refreshes the seek
 * bar and time labels every second while the controller is shown; the other hides the controller
 * after four seconds without interaction. Timer callbacks run on timer threads, so each posts its
 * work to the view's UI thread. setPlayer must come before initView and any show, since the
 * listeners and showPosition use the player field directly.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Play/pause, a seek bar and the elapsed and total time over an APVideoViewWrapper (layout
 * "simple_media_controller"). Shown, it follows the position every second and hides itself after
 * a while. The player screen hands it the player and then calls initView, once the controller is
 * in its layout.
 */
public class SimpleMediaController extends RelativeLayout implements APMediaControllerI {

    private static final long POSITION_PERIOD_MS = 1000;
    /**
     * Idle time before the auto-hide; every play/pause tap and every release of the seek bar
     * starts it over.
     */
    private static final long HIDE_DELAY_MS = 4000;

    protected Context mContext;
    protected APVideoViewWrapper player;
    protected ImageView playPauseBtn;
    protected SeekBar seekbar;
    protected TextView elapsedTime;
    protected TextView totalTime;
    /**
     * Each timer is replaced, not reused, since a cancelled java.util.Timer cannot schedule again;
     * null means nothing is scheduled.
     */
    protected Timer hideTimer;
    private Timer positionTimer;

    public SimpleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setPlayer(APVideoViewWrapper player) {
        this.player = player;
    }

    public void initView() {
        // Order matters: the two init steps use the views that inflateLayout finds, so running
        // them first would throw a NullPointerException.
        inflateLayout();
        initPlayPauseBtn();
        initSeekBar();
    }

    protected void inflateLayout() {
        // Attaches the inflated layout to this view (attachToRoot true), so findViewById below
        // searches it.
        LayoutInflater.from(mContext).inflate(OSUtil.getLayoutResourceIdentifier("simple_media_controller"), this, true);
        playPauseBtn = (ImageView) findViewById(OSUtil.getResourceId("play_pause_btn"));
        seekbar = (SeekBar) findViewById(OSUtil.getResourceId("seekbar"));
        elapsedTime = (TextView) findViewById(OSUtil.getResourceId("elapsed_time"));
        totalTime = (TextView) findViewById(OSUtil.getResourceId("total_time"));
    }

    /**
     * The button pauses a playing video and plays a paused one, showing the action it offers.
     */
    protected void initPlayPauseBtn() {
        playPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Refreshes the icon from the player's new state and starts the hide countdown
                // over, so the controls stay up after the tap.
                updatePlayPauseBtn();
                startHideTask(HIDE_DELAY_MS);
            }
        });
    }

    public void updatePlayPauseBtn() {
        playPauseBtn.setImageResource(OSUtil.getDrawableResourceIdentifier(
                player.isPlaying() ? "simple_video_player_pause_btn" : "simple_video_player_play_btn"));
    }

    protected void initSeekBar() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek. The setProgress in showPosition reports fromUser
                    // false; without this check it would seek the player to where it already is
                    // every second.
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Holding the thumb cancels the auto-hide; releasing it starts the countdown
                // again.
                stopHideTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                startHideTask(HIDE_DELAY_MS);
            }
        });
    }

    @Override
    public void show() {
        // The values are filled in before the view appears, so no stale numbers show for the first
        // second.
        showPosition();
        setVisibility(View.VISIBLE);
        startCurrentPositionTimer();
        startHideTask(HIDE_DELAY_MS);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        stopHideTask();
        stopCurrentPositionTimer();
    }

    private void showPosition() {
        // The bar's range is the duration in ms, so progress and seekTo share one unit; e.g. a
        // 90000 ms video gives a max of 90000.
        seekbar.setMax(player.getDuration());
        seekbar.setProgress(player.getCurrentPosition());
        elapsedTime.setText(StringUtil.parseDuration(player.getCurrentPosition() + ""));
        totalTime.setText(StringUtil.parseDuration(player.getDuration() + ""));
    }

    /**
     * Hides the controller after delay ms, replacing a hide already planned.
     */
    public void startHideTask(long delay) {
        stopHideTask();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // post moves hide() from the timer thread to the UI thread, where the view's
                // visibility may be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                });
            }
        }, delay);
    }

    public void stopHideTask() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    protected void startCurrentPositionTimer() {
        // Stopping first keeps a second timer from running when show() is called while the
        // controller is already shown.
        stopCurrentPositionTimer();
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showPosition();
                    }
                });
            }
        }, POSITION_PERIOD_MS, POSITION_PERIOD_MS);
    }

    protected void stopCurrentPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }
}
