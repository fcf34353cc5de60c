package com.calletro.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.player.controller.APMediaControllerI;
import com.calletro.player.controller.SimpleMediaController;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * Full-screen player of the video URL in the "videoUrl" extra, with a SimpleMediaController over
 * it. Subclasses name their layout with setActivityResource before onCreate; it holds the player
 * ("video_view"), the controller ("media_controller") and may hold a splash view ("splash_screen").
 * The video starts once it is prepared; a tap on it shows the controls.
 */
public class SimpleVideoPlayer extends APBaseActivity {

    protected APVideoViewWrapper player;
    protected APMediaControllerI mediaController;
    protected ImageView playPauseBtn;
    protected View splashScreen;
    private String activityResource;

    /**
     * The name of the layout onCreate shows.
     */
    protected void setActivityResource(String layoutName) {
        this.activityResource = layoutName;
    }

    public APMediaControllerI getAPMediaController() {
        return mediaController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier(activityResource));
        player = (APVideoViewWrapper) findViewById(OSUtil.getResourceId("video_view"));
        final SimpleMediaController controller = (SimpleMediaController) findViewById(OSUtil.getResourceId("media_controller"));
        controller.setPlayer(player);
        controller.initView();
        mediaController = controller;
        playPauseBtn = (ImageView) findViewById(OSUtil.getResourceId("play_pause_btn"));
        splashScreen = findViewById(OSUtil.getResourceId("splash_screen"));
        player.setOnPreparedListener(new APVideoViewWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(Object mp) {
                player.start();
                controller.updatePlayPauseBtn();
                mediaController.show();
            }
        });
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.show();
            }
        });
        play();
    }

    /**
     * Hands the video URL to the player.
     */
    protected void play() {
        player.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
    }
}
