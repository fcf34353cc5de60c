/*
 * Shows one video full screen: launchActivity puts the uri in an intent extra, and onCreate reads
 * it back from the same key, plays it in a VideoView with the platform media controls and closes
 * the screen once the video completes or fails.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plain full-screen player for one video uri, with the platform media controls. It closes when
 * the video ends or fails.
 */
public class APThinPlayerActivity extends Activity {

    private static final String VIDEO_URI_KEY = "video_uri";

    /**
     * Plays the video at the uri.
     */
    public static void launchActivity(Context context, Uri videoUri) {
        Intent intent = new Intent(context, APThinPlayerActivity.class);
        intent.putExtra(VIDEO_URI_KEY, videoUri);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // needed there; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });

        Uri videoUri = getIntent().getParcelableExtra(VIDEO_URI_KEY);
        videoView.setVideoURI(videoUri);
        videoView.start();
    }
}
