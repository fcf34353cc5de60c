package com.calletro.feed.util.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.calletro.feed.util.AudioPlayerView;
import com.calletro.feed.util.InlineVideoPlayer;

/**
 * A row of an inline question: its countdown, answers and the stubs of its inline players (the
 * players are there once inflated).
 */
public class InlineQuestionViewHolder extends FeedViewHolder {

    public TextView duration;
    public View timeProgressBar;
    public ViewGroup answersContainer;
    public View contentContainer;
    public ViewStub videoStub;
    public InlineVideoPlayer video;
    public ViewStub audioStub;
    public AudioPlayerView audioPlayer;

    public InlineQuestionViewHolder(View row) {
        super(row);
        duration = find(row, "duration");
        timeProgressBar = find(row, "time_progressbar");
        answersContainer = find(row, "answers_container");
        contentContainer = find(row, "content_container");
        videoStub = find(row, "video_stub");
        video = find(row, "inline_video");
        audioStub = find(row, "audio_stub");
        audioPlayer = find(row, "inline_audio");
    }
}
