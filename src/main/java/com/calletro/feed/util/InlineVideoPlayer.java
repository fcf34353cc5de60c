/*
 * A FrameLayout that its constructor builds in code: a full-size VideoView with a centered
 * ProgressBar stacked above it. Taps toggle on the playing flag. A starting tap shows this view,
 * hides the play icon, blanks the question text, plays the URL given to setVideo and notifies the
 * observer. resetPlayer undoes each of these steps. setVideo must be called before the first tap,
 * while the play icon, question text and observer setters are optional because each use checks for
 * null.
 */
package com.calletro.feed.util;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calletro.feed.interfaces.PlayerObserverI;
import com.calletro.feed.interfaces.PlayersDataI;

/**
 * The video player inside an inline question row. A tap on the row plays the question's video in
 * place of its play icon and text (and tells the observer); another tap stops it.
 */
public class InlineVideoPlayer extends FrameLayout implements View.OnClickListener, PlayersDataI {

    private final VideoView videoView;
    private final ProgressBar progress;
    private View playIconView;
    private TextView questionTextView;
    private PlayerObserverI observer;
    private String videoUrl;
    /**
     * True from a starting tap until resetPlayer; onClick reads it to choose between starting and
     * stopping.
     */
    private boolean playing;

    public InlineVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        // Added after the VideoView, so the FrameLayout draws it on top; it stays until
        // hideProgress is called.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPlayIconView(View playIconView) {
        this.playIconView = playIconView;
    }

    public void setQuestionTextView(TextView questionTextView) {
        this.questionTextView = questionTextView;
    }

    public void setObserver(PlayerObserverI observer) {
        this.observer = observer;
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void setVideo(String url) {
        videoUrl = url;
    }

    @Override
    public void onClick(View view) {
        if (playing) {
            resetPlayer();
            return;
        }
        playing = true;
        setVisibility(VISIBLE);
        showAround(false);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
        if (observer != null) {
            observer.onPlayerStarted(this);
        }
    }

    /**
     * Also the PlayersDataI entry point for code holding this player; calling it while idle only
     * re-hides this view and re-shows the icon and text.
     */
    @Override
    public void resetPlayer() {
        playing = false;
        videoView.stopPlayback();
        setVisibility(GONE);
        showAround(true);
    }

    /**
     * The question text goes INVISIBLE rather than GONE, so it keeps its space and the row's
     * layout does not shift while the video plays.
     */
    private void showAround(boolean show) {
        if (playIconView != null) {
            playIconView.setVisibility(show ? VISIBLE : GONE);
        }
        if (questionTextView != null) {
            questionTextView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
