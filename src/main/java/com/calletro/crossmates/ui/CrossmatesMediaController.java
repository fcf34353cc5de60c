/*
 * A SimpleMediaController variant that adds a share strip below the player controls and shows or
 * hides the strip together with them. initView builds the views in order, and the strip is added
 * last, to this view's parent. show refreshes the seek bar and time labels from the player, starts
 * the position timer and schedules an auto-hide; hide reverses these steps.
 */
package com.calletro.crossmates.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calletro.player.controller.APMediaControllerI;
import com.calletro.player.controller.SimpleMediaController;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class CrossmatesMediaController
        extends SimpleMediaController implements APMediaControllerI {

    ViewGroup mediaController;
    ViewGroup shareStrip;

    public CrossmatesMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		inflateLayout();
		initPlayPauseBtn();
		initSeekBar();
		initShareStrip();
	}
	
	private void initShareStrip() {
		// A height of 60 is in pixels, because LayoutParams takes raw sizes. The strip is pinned
		// to the bottom when the parent is a RelativeLayout.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,60);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The strip is inflated against this view for its layout params but is not attached. It is
		// then added to this view's parent, so initView must run after this controller has a
		// ViewGroup parent.
		shareStrip = (ViewGroup) LayoutInflater.from(mContext).inflate(OSUtil.getLayoutResourceIdentifier("crossmates_event_share_strip"), this ,false); 
		shareStrip.setLayoutParams(param);
		((ViewGroup)this.getParent()).addView(shareStrip);
		shareStrip.setVisibility(View.GONE);
		
		mediaController = (ViewGroup)findViewById(OSUtil.getResourceId("topPannel"));
	}

	@Override
	public void show() {

        int playerPosition = player.getCurrentPosition();

		int playerDuration = player.getDuration();
		seekbar.setVisibility(View.VISIBLE);
		seekbar.setMax(playerDuration);
		seekbar.setProgress(playerPosition);
		String playerPositionStr = StringUtil
				.parseDuration(playerPosition + "");
		elapsedTime.setText(playerPositionStr);

		String playerDurationStr = StringUtil
				.parseDuration(playerDuration + "");
		totalTime.setText(playerDurationStr);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekbar
				.getLayoutParams();
		// This is minus half the thumb offset; for example, an offset of 16 gives a top margin of
		// -8.
		params.topMargin = (seekbar.getThumbOffset() * -1) / 2;

		startCurrentPositionTimer();
		setVisibility(View.VISIBLE);
		shareStrip.setVisibility(View.VISIBLE);
		
		// Schedules the automatic hide through startHideTask; hide cancels that timer when it runs
		// first.
		startHideTask(4000);
			}
	
	@Override
	public void hide() {
		setVisibility(View.GONE);
		shareStrip.setVisibility(View.GONE);
		if (hideTimer != null) {
			try {
				hideTimer.cancel();
			} catch (Throwable e) {
			}
		}
		stopCurrentPositionTimer();
	}
	

}
