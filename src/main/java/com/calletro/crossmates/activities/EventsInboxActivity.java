/*
 * Shows the message list of one feed (character) inside a timeline. Callers start it through
 * launchActivity or launchActivityForResult, which put the feed as Gson JSON under FEED and the
 * timeline id under "timeline_id_key". onCreate and onNewIntent parse those extras, mark the
 * feed's welcome message as read and rebuild the FeedDetailedListFragment. onStart logs a
 * screen-view event for the character selected in the timeline. The four next-activity getters
 * give the screens that launchCrossmates and other classes holding this activity as a
 * CrossmatesNextActivityI navigate to.
 */
package com.calletro.crossmates.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.crossmates.fragments.FeedDetailedListFragment;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class EventsInboxActivity extends APBaseFragmentActivity implements CrossmatesNextActivityI {

	public static final String FEED = "feed";
	public static final String STRINGS_ID = "stringIds";
	public static final String ENTRY_ID = "entryId";
	private ViewGroup adContainer;
	protected APFeed feed;
	protected String timelineId;
	
	private FeedDetailedListFragment inboxFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyOrientation();
		setContentView(OSUtil
				.getLayoutResourceIdentifier("crossmates_feed_inbox"));
		// The FEED extra must be present and hold a feed, because the next line calls getId() on
		// the parsed result and Gson returns null for a null JSON string.
		feed = (new Gson()).fromJson(getIntent().getStringExtra(FEED),APFeed.class);
		FeedPersistentUtil.setWelcomeMsgRead(feed.getId(), true);
		// onCreate and onNewIntent both read the timeline id together with the feed.
		timelineId = getIntent().getStringExtra("timeline_id_key");
		// The "ad" view is handed to the banner configuration, which fills it with the Crossmates
		// banners.
		adContainer = (ViewGroup) findViewById(OSUtil.getResourceId("ad"));
		APDynamicConfiguration.getBannerConfiguration().populateCrossmatesBanners(this,adContainer);
		showInboxFragment();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A relaunch with SINGLE_TOP and REORDER_TO_FRONT reaches this method instead of onCreate,
		// so the feed and timeline are replaced here and the list is rebuilt for the new feed.
		feed = (new Gson()).fromJson(newIntent.getStringExtra(FEED),APFeed.class);
		timelineId = newIntent.getStringExtra("timeline_id_key");
		FeedPersistentUtil.setWelcomeMsgRead(feed.getId(), true);
		showInboxFragment();		
	}

	@Override
	public void onStart() {
		super.onStart();
		Map<String, String> params = new HashMap<String, String>();
		params.put("screen_name", "Message list Inbox");
		// The selected feed id is looked up per timeline. When no feed is found, only the name is
		// left out and the id is still logged, even if it is null.
		APFeed ownFeed = FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId));
		if (ownFeed != null) {
			params.put("own_character_name", ownFeed.getName());
		}
		params.put("own_character_id",FeedPersistentUtil.getSelectedFeedId(timelineId));
		AnalyticsAgentUtil.logEvent("Screen View", params);
		FeedUtil.sendMAUEvent(this);
	}

	/**
	 * Only extra-large screens are passed as true here, while the other inbox and detail screens
	 * also count large screens.
	 */
	protected void applyOrientation() {
		boolean shouldRotate = OSUtil.isXLargeScreen(this);
		OSUtil.setActivityOrientation(this, shouldRotate);
	}

	protected void showInboxFragment() {
			
		// A new fragment is built on every call, so the list always shows the current feed and
		// timelineId.
		inboxFragment = FeedDetailedListFragment.newInstance(feed,timelineId);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Get a reference to the current list fragment
		FeedDetailedListFragment fragmentSendersList = (FeedDetailedListFragment) getSupportFragmentManager()
				.findFragmentById(OSUtil
						.getResourceId("sendersListfragmentContainer"));

		// If the list fragment doesn't exist
		if (fragmentSendersList == null) {
			// Add the list fragment to the container
			ft.add(OSUtil
					.getResourceId("sendersListfragmentContainer"),
					inboxFragment);
		} else {
			// Replace the fragment
			ft.replace(OSUtil
					.getResourceId("sendersListfragmentContainer"),
					inboxFragment);
		}
		// Transition 0 means no transition animation.
		ft.setTransition(0);

		// Committing while allowing state loss lets a call that follows onSaveInstanceState, as
		// onNewIntent can, go through without an exception. The fragment change may then be lost
		// if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public void launchCrossmates(View v) {
		CrossmatesUtil.launchCrossmates(this, getSecondaryNextActivity(), getForthNextActivity(),null);
	}

	/**
	 * The target class is a parameter, so any activity that reads FEED and "timeline_id_key" can
	 * be started this way. The flags bring a running instance to the front and deliver the intent
	 * to its onNewIntent instead of creating a second instance.
	 */
	public static void launchActivity(Context context, APFeed feed, Class<?> nextActivity,String timelineId) {
		Intent intentActivity = new Intent(context, nextActivity);
		intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentActivity.putExtra(FEED, new Gson().toJson(feed));
		intentActivity.putExtra("timeline_id_key", timelineId);
		context.startActivity(intentActivity);
	}
	
	/**
	 * Same extras and flags, but started for a result with request code 337. The context must be
	 * an Activity, because it is cast to one.
	 */
	public static void launchActivityForResult(Context context, APFeed feed, Class<?> nextActivity,String timelineId) {
		Intent intentActivity = new Intent(context, nextActivity);
		intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentActivity.putExtra(FEED, new Gson().toJson(feed));
		intentActivity.putExtra("timeline_id_key", timelineId);
		((Activity)context).startActivityForResult(intentActivity, 337);
	}

	/**
	 * The getters are read through CrossmatesNextActivityI. For example, FeedDetailedActivity's
	 * click listeners cast their context to that interface.
	 */
	@Override
	public Class<?> getNextActivity(){
		return CrossmatesFullScreenImageActivity.class;
	}

	@Override
	public Class<?> getSecondaryNextActivity() {
		return SelectFeedActivity.class;
	}

	@Override
	public Class<?> getThirdNextActivity() {
		return FeedDetailedActivity.class;
	}

	@Override
	public Class<?> getForthNextActivity() {
		return PrimaryInboxActivity.class;
	}
}
