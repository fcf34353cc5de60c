/*
 * Hosts the senders-list inbox for one timeline in a single PrimaryInboxFragment. The launch
 * helpers put the timeline id, entry id and string-id array as optional extras, with SINGLE_TOP
 * and REORDER_TO_FRONT so that an existing instance is reused. onCreate and onNewIntent copy the
 * extras into fields and rebuild the fragment. onStart logs a screen-view event whose screen name
 * depends on screen size. The next-activity getters name the screens other code navigates to from
 * here.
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
import com.calletro.crossmates.fragments.PrimaryInboxFragment;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PrimaryInboxActivity extends APBaseFragmentActivity implements CrossmatesNextActivityI {

	public static final String STRINGS_ID = "stringIds";
	public static final String ENTRY_ID = "entryId";
	public static String TIMELINE_ID_KEY = "timeline_id_key";
	private ViewGroup adContainer;
	protected String[] stringIds;
	protected String entryId;
	protected String timelineId;
	
	protected PrimaryInboxFragment sendersFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyOrientation();
		setContentView(OSUtil.getLayoutResourceIdentifier("crossmates_feed_inbox"));
		// Each extra is optional, and any one left out by the launcher reads as null.
		stringIds = getIntent().getStringArrayExtra(STRINGS_ID);
		entryId = getIntent().getStringExtra(ENTRY_ID);
		timelineId = getIntent().getStringExtra(TIMELINE_ID_KEY);
		adContainer = (ViewGroup) findViewById(OSUtil.getResourceId("ad"));
		APDynamicConfiguration.getBannerConfiguration().populateCrossmatesBanners(this,adContainer);
		showSendersFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		Map<String, String> params = new HashMap<String, String>();
		// Large and extra-large screens are the ones shown rotated, and they are logged as the
		// split-screen inbox.
		boolean isLandscape = OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this);
		if (!isLandscape){
			params.put("screen_name", "Sender's List");
		} else{
			params.put("screen_name", "Split-Screen Inbox");
		}
		
		String selectedFeedId = FeedPersistentUtil.getSelectedFeedId(timelineId);
		if (selectedFeedId != null) {
			
			params.put("own_character_id", selectedFeedId);

			APFeed feedById = FeedUtil.getFeedById(selectedFeedId);
			
			if (feedById!=null && feedById.getName()!=null) {
				// The name is looked up again by the same timeline id and gives the same feed as
				// feedById.
				params.put("own_character_name", FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId)).getName());
			}
			
		}
		AnalyticsAgentUtil.logEvent("Screen View", params);
		FeedUtil.sendMAUEvent(this);
	}

	/**
	 * A relaunch reaching this instance brings its own extras, which replace those of the first
	 * launch.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		stringIds = newIntent.getStringArrayExtra(STRINGS_ID);
		entryId = newIntent.getStringExtra(ENTRY_ID);
		timelineId = newIntent.getStringExtra(TIMELINE_ID_KEY);
		showSendersFragment();		
	}

	protected void applyOrientation() {
		boolean shouldRotate = (OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this));
		OSUtil.setActivityOrientation(this, shouldRotate);
	}

	protected void showSendersFragment() {
		// This local shadows the entryId field. The fragment gets the first element of stringIds,
		// or null when no array was sent, whatever the ENTRY_ID extra holds. Example: {"x","y"}
		// gives "x". A non-null array must have at least one element.
		String entryId = null;
		if (stringIds != null) {
			entryId = stringIds[0];
		}
		
		sendersFragment = PrimaryInboxFragment.newInstance(timelineId,entryId);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Get a reference to the current senders list fragment
		PrimaryInboxFragment fragmentSendersList = (PrimaryInboxFragment) getSupportFragmentManager()
				.findFragmentById(OSUtil
						.getResourceId("sendersListfragmentContainer"));

		// If the senders list fragment doesn't exist
		if (fragmentSendersList == null) {
			// Add the senders list fragment to the container
			ft.add(OSUtil
					.getResourceId("sendersListfragmentContainer"),
					sendersFragment);
		} else {
			// Replace the fragment
			ft.replace(OSUtil
					.getResourceId("sendersListfragmentContainer"),
					sendersFragment);
		}
		// Transition 0 means no animation. Committing while allowing state loss lets a call from
		// onNewIntent after the state is saved go through without an exception.
		ft.setTransition(0);

		ft.commitAllowingStateLoss();
	}


	public void launchCrossmates(View v) {
	}
	
	/**
	 * These overloads chain down to the five-argument form. This one targets PrimaryInboxActivity
	 * itself, and the next one leaves stringIds and entryId as null.
	 */
	public static void launchPrimaryInboxActivity(Context context,String timelineId) {
		launchPrimaryInboxActivity(context,timelineId,PrimaryInboxActivity.class);
	
	}
	
	public static void launchPrimaryInboxActivity(Context context,String timelineId,Class<?> nextActivity) {
		launchPrimaryInboxActivity(context,timelineId,null,null,nextActivity);
	
	}
	
	public static void launchPrimaryInboxActivity(Context context,
			String				timelineId,
			String[]			stringIds,
			String				entryId,
			Class<?> nextActivity) {
		Intent intentActivity = new Intent(context, nextActivity);
		intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		// The timeline extra is written only when StringUtil.isEmpty says it is not empty.
		// Otherwise the receiver reads it as null.
		if (!StringUtil.isEmpty(timelineId)) {
			intentActivity.putExtra(TIMELINE_ID_KEY, timelineId);
		}
		
		if (entryId!=null){
			intentActivity.putExtra(ENTRY_ID, entryId);
		}
		if (stringIds != null){
			intentActivity.putExtra(PrimaryInboxActivity.STRINGS_ID, stringIds);
		}
		
		context.startActivity(intentActivity);
	}
	
	/**
	 * Same extras and flags as launchPrimaryInboxActivity, but started for a result with request
	 * code 337. The context must be an Activity, because it is cast to one.
	 */
	public static void launchPrimaryInboxActivityForResult(Context context, 
				String				timelineId,
				String[]			stringIds,
				String				entryId,
				Class<?>			nextActivity) {
		Intent intentActivity = new Intent(context, nextActivity);
		intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!StringUtil.isEmpty(timelineId)) {
			intentActivity.putExtra(TIMELINE_ID_KEY, timelineId);
		}
		
		if (entryId!=null){
			intentActivity.putExtra(ENTRY_ID, entryId);
		}
		
		if (stringIds != null) {
			intentActivity.putExtra(PrimaryInboxActivity.STRINGS_ID, stringIds);
		}

		
		((Activity)context).startActivityForResult(intentActivity, 337);
	}

	/**
	 * From this inbox, getNextActivity() is EventsInboxActivity, which BefriendClickListener and
	 * InboxLaunchListener start when their context is this screen.
	 */
	@Override
	public Class<?> getNextActivity() {
		return EventsInboxActivity.class;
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
		return CrossmatesFullScreenImageActivity.class;
	}
	
	

}
