/*
 * Plays a feed entry's video on top of SimpleVideoPlayer, adding a share strip, screen-view
 * analytics and a paused end state. onCreate reads the feed, entry and timeline id that playVideo
 * packed into the intent. It fills the share strip inside the media controller's parent layout and
 * installs a completion listener. play delays the start while a splash screen exists, and onStop
 * cancels that delay timer. The next-activity getters give launchCrossmates its targets.
 */
package com.calletro.crossmates.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.activities.SimpleVideoPlayer;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.ui.CrossmatesMediaController;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.player.controller.SimpleMediaController;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CrossmatesVideoPlayer extends SimpleVideoPlayer implements CrossmatesNextActivityI {
	public static final String FEED = "feed";
	public static final String FEED_ENTRY = "feed_entry";
	public static String TIMELINE_ID_KEY = "timeline_id_key";
	/**
	 * Holds the delayed start that play schedules while a splash screen exists.
	 */
	private Timer playDelayTimer = new Timer();
	private String timelineId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityResource("crossmates_simple_video_view");
		super.onCreate(savedInstanceState);
		// The media controller must be a CrossmatesMediaController for this cast to succeed. The
		// share strip is looked up in its parent layout.
		ViewGroup mediaControllerLayout = (ViewGroup) ((CrossmatesMediaController) getAPMediaController()).getParent();
		Gson gson = new Gson();
		APFeedEntry entry = gson.fromJson(getIntent().getStringExtra(FEED_ENTRY), APFeedEntry.class);
		timelineId = getIntent().getStringExtra(TIMELINE_ID_KEY);
		CrossmatesUtil.handleShareStrip(this, mediaControllerLayout.findViewById(OSUtil.getResourceId("share_strip")), 
											entry, gson.fromJson(getIntent().getStringExtra(FEED), APFeed.class),
											timelineId);
		player.setOnPlaybackCompletionListener(new APVideoViewWrapper.OnPlaybackCompletionListener() {

		        @Override
		        public void onPlayabackCompletion(Object mp) {
		        	// At the end the player stays on the last frame, with the controller shown and
		        	// the play icon restored. Auto-hide is stopped so the controls stay up.
		        	player.seekTo(player.getDuration());
		        	mediaController.show();
					playPauseBtn.setImageDrawable(getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("simple_video_player_play_btn")));
					((SimpleMediaController) mediaController).stopHideTask();
		        }
		});
		Map<String, String> properties = new HashMap<String,String>();
    	properties.put("screen_name", "Message Detailed View - Video");
    	properties.put("message_id", entry.getId());
	    // The name is logged only when the selected feed id for this timeline resolves to a feed.
	    String selectedFeedId = FeedPersistentUtil.getSelectedFeedId(timelineId);
	    if (selectedFeedId != null && FeedUtil.getFeedById(selectedFeedId) != null) {
	    	properties.put("own_character_name", FeedUtil.getFeedById(selectedFeedId).getName());
	    }
	    // The id is logged even when it is null or resolves to no feed.
	    properties.put("own_character_id", FeedPersistentUtil.getSelectedFeedId(timelineId));
    	AnalyticsAgentUtil.logEvent("Screen View", properties);
    	FeedUtil.sendMAUEvent(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Timer.cancel drops any scheduled task, so a pending delayed start never runs after the
		// activity stops.
		if (playDelayTimer != null) { playDelayTimer.cancel(); }
	}
	
	@Override
	protected void play() {
		if (splashScreen != null) {
			// Start the video only after the splash screen has been shown
			playDelayTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the timer's thread, not the UI thread, so the URI is set
					// through runOnUiThread 4000 ms after play is called.
					runOnUiThread(new Runnable() {
						public void run() {
							// The URL comes from the videoUrl extra that playVideo writes.
							player.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
						}
					});
				}
			}, 4000);
		} else {
			// Without a splash screen the base class's play runs with no delay.
			super.play();
		}
	}
	
	public void launchCrossmates(View v) {
		// Passes on the timeline id that onCreate read from the intent.
		CrossmatesUtil.launchCrossmates(this, getNextActivity(), getSecondaryNextActivity(), timelineId);
	}

	public static void playVideo(Context context, String videoUrl,
			APFeed feed,
			APFeedEntry entry,
			String timelineId) {
		
		// A null or empty URL launches nothing.
		if (!StringUtil.isEmpty(videoUrl)) {
			Intent intent = new Intent(context, CrossmatesVideoPlayer.class);
			Gson gson = new Gson();
			intent.putExtra(FEED, gson.toJson(feed));
			intent.putExtra(FEED_ENTRY, gson.toJson(entry));
			intent.putExtra("videoUrl", videoUrl);
			intent.putExtra(TIMELINE_ID_KEY, timelineId);
			context.startActivity(intent);
		}
	}

	/* (non-Javadoc)
	 * @see com.calletro.crossmates.interfaces.CrossmatesNextActivityI#getNextActivity()
	 */
	@Override
	public Class getNextActivity() {
		return SelectFeedActivity.class;
	}

	/* (non-Javadoc)
	 * @see com.calletro.crossmates.interfaces.CrossmatesNextActivityI#getSecondaryNextActivity()
	 */
	@Override
	public Class getSecondaryNextActivity() {
		return PrimaryInboxActivity.class;
	}

	/* (non-Javadoc)
	 * @see com.calletro.crossmates.interfaces.CrossmatesNextActivityI#getThirdNextActivity()
	 */
	@Override
	public Class getThirdNextActivity() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.calletro.crossmates.interfaces.CrossmatesNextActivityI#getForthNextActivity()
	 */
	@Override
	public Class getForthNextActivity() {
		return null;
	}
}
