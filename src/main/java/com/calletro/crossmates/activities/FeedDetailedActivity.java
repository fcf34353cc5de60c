/*
 * Shows one character's details: name, scrollable description, image, and either a befriend button
 * or a recommend button with a friend marker. The feed arrives as JSON under FEED_JSON_KEY,
 * together with a timeline id. onCreate parses both, and onStart rebuilds the views, logs
 * analytics, loads the image and wires the buttons each time the screen becomes visible.
 * Befriending goes through BefriendClickListener, which may unfollow a stored friend tag or
 * register on the narrator feed. Once that is done, InboxLaunchListener opens the inbox and
 * finishes this screen. Recommending first refreshes the Facebook token for the Crossmates
 * permissions, then posts a share.
 */
package com.calletro.crossmates.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.crossmates.utils.CrossmatesTextUtil.TextType;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.push.PushUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedDetailedActivity extends APBaseActivity implements CrossmatesNextActivityI {

	/**
	 * Static, so it is shared by all instances and holds the name of the feed from the most
	 * recently created one.
	 */
	private static String feedName;
	public static String TAG = "FeedDetailedActivity";
	public static String TIMELINE_ID_KEY = "timeline_id_key";
	public static String FEED_JSON_KEY = "feed_json_key";


	protected APFeed feed;
	protected String timelineId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Rotation is enabled on large and extra-large screens.
        OSUtil.setActivityOrientation(this,OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this));

        int feedDetailedActivity = OSUtil
                .getLayoutResourceIdentifier("crossmates_feed_detailed");

        // On right-to-left locales the "_rtl" layout is used instead, so both layouts must define
        // the same view ids.
        setContentView(AppData.isRTL()? OSUtil
                .getLayoutResourceIdentifier("crossmates_feed_detailed_rtl") : feedDetailedActivity);

		timelineId = getIntent().getStringExtra(TIMELINE_ID_KEY);
        // The feed must not be null, because the next line and onStart dereference it.
        feed = SerializationUtils.fromJson(getIntent().getStringExtra(FEED_JSON_KEY),APFeed.class);
		feedName = this.feed.getName();
	}

	@Override
	public void onStart() {
		super.onStart();
		final String characterDescp = feed.getDescription();
		String characterImagePath = feed.getImage().getDefault_image();
		final String id = feed.getId();
		final ImageView feedImage = (ImageView) findViewById(OSUtil
				.getResourceId("feed_image"));

		final View befriendBtnContainer = findViewById(OSUtil.getResourceId("befriend_container"));
		final View recommendBtnContainer = findViewById(OSUtil.getResourceId("recommend_container"));
		final TextView befriendText = (TextView) findViewById(OSUtil
				.getResourceId("befriend_btn"));
		
		final TextView recommendBtn = (TextView) findViewById(OSUtil
				.getResourceId("recommend_btn"));
		// Only the recommend label is null-checked. The other views looked up here are used
		// directly, so every layout must contain them.
		if (recommendBtn!=null){
			CrossmatesTextUtil.setCrossmatesTypeface(recommendBtn, TextType.REGULAR);
		}
		
		final TextView friendIndicatorText = (TextView) findViewById(OSUtil
				.getResourceId("friend_indicator_text"));
		CrossmatesTextUtil.setCrossmatesTypeface(friendIndicatorText, TextType.REGULAR);
		final ImageView friendIndicator = (ImageView) findViewById(OSUtil
				.getResourceId("friend_indicator"));
		CrossmatesTextUtil.setCrossmatesTypeface(befriendText, TextType.REGULAR);
		final ImageView befriendIcon = (ImageView) findViewById(OSUtil
				.getResourceId("befriend_icon"));

		TextView feedNameView = (TextView) findViewById(OSUtil
				.getResourceId("feed_name"));
		feedNameView.setText(feed.getName());
		CrossmatesTextUtil.setCrossmatesTypeface(feedNameView, TextType.REGULAR);
		
		TextView feedDescriptionView = (TextView) findViewById(OSUtil
				.getResourceId("feed_description"));
		feedDescriptionView.setMovementMethod(new ScrollingMovementMethod());
		feedDescriptionView.setText(characterDescp);
		
		CrossmatesTextUtil.setCrossmatesTypeface(feedDescriptionView, TextType.REGULAR);
		// This background is the default. The no-selection branch below swaps it for the
		// full-width variant.
		befriendBtnContainer.setBackgroundResource(OSUtil
				.getDrawableResourceIdentifier("befriend_btn_l_selector"));

		// There are three cases. With no selected feed in the timeline, only a full-width befriend
		// button shows. If this feed is the selected one or is public, the friend marker and a
		// full-width recommend button show instead. Otherwise the layout's visibilities stay as
		// they are. Example: if "A" is selected and private feed "B" is shown, the last case
		// applies.
		if (FeedPersistentUtil.getSelectedFeedId(timelineId) == null) {
			befriendBtnContainer.setVisibility(View.VISIBLE);
			recommendBtnContainer.setVisibility(View.GONE);
			befriendBtnContainer.setBackgroundResource(OSUtil
					.getDrawableResourceIdentifier("befriend_btn_l_full_selector"));
		}
		else if (id.equals(FeedPersistentUtil.getSelectedFeedId(timelineId))
				|| feed.isPublic()) {
			friendIndicatorText.setVisibility(View.VISIBLE);
			friendIndicator.setVisibility(View.VISIBLE);
			befriendBtnContainer.setVisibility(View.GONE);
			recommendBtnContainer.setVisibility(View.VISIBLE);
			recommendBtnContainer.setBackgroundResource(OSUtil
					.getDrawableResourceIdentifier("recommend_btn_l_full_selector"));
			friendIndicator.setImageResource(OSUtil.getDrawableResourceIdentifier("befriend_chosen_icon_l"));
			friendIndicatorText.setText(StringUtil.getTextFromKey("selected_feed_friend_indicator"));
		} 

		
		Map<String, String> params = new HashMap<String, String>();
		params.put("screen_name", "Character Info Screen");
		params.put("message_id", feed.getId());
		// The own character id and name are logged only when the timeline has a selection, and the
		// name only when that id resolves to a feed.
		if (FeedPersistentUtil.getSelectedFeedId(timelineId)!=null){
			params.put("own_character_id",FeedPersistentUtil.getSelectedFeedId(timelineId));
			if (FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId))!=null){
				params.put("own_character_name", FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId)).getName());
			}
		}
		AnalyticsAgentUtil.logEvent("Screen View", params);
		FeedUtil.sendMAUEvent(FeedDetailedActivity.this);
		
		// The loader fetches the feed's default image. onTaskComplete passes the holders to
		// renderImages, which shows the first one's drawable. Errors and start events are ignored,
		// so a failed load leaves the view as it was.
		ImageLoader loader = new ImageLoader(new ImageHolder(characterImagePath),
				new APImageListener() {
					public void renderImages(ImageHolder[] imageHolders) {
							feedImage.setImageDrawable(imageHolders[0].getDrawable());
					}

					@Override
					public void handleException(Exception e) {

					}

					@Override
					public void onRequestSent(ImageHolder holder) {

					}

					@Override
					public void onTaskComplete(ImageHolder[] result) {
						ImageHolder[] imageHolders = result;
						renderImages(imageHolders);

					}

					@Override
					public void onTaskStart() {

					}
				});

		loader.loadImages();
		
		// The listener stores this activity as its Context. It later casts it to Activity and to
		// CrossmatesNextActivityI, which this class implements.
		befriendBtnContainer.setOnClickListener(new BefriendClickListener(this, feed, timelineId));
		
		recommendBtnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress bar is passed to the share call, and onResume hides it again.
				final ProgressBar progressBar = ((ProgressBar) FeedDetailedActivity.this
						.findViewById(OSUtil
								.getResourceId("progress_bar")));

				FacebookUtil.updateTokenIfNeeded(
						FeedDetailedActivity.this,
						APPermissionsType.Crossmates,
						new FBAuthoriziationListener() {
							@Override
							public void onSuccess() {
								// The selection is read again at click time, so a change made
								// after onStart is taken into account.
								String friendId = FeedPersistentUtil.getSelectedFeedId(timelineId);
								String recoTxt;
								// The text follows the same order as in onStart: own friend first,
								// then public, then a format string filled with the selected
								// feed's name and this feed's name.
								if (id.equals(friendId)) {
									recoTxt = StringUtil.getTextFromKey("recommend_my_friend_text");
								}else if (feed.isPublic()){
									recoTxt = StringUtil.getTextFromKey("recommend_public");
								} else{
									recoTxt = String.format(StringUtil.getTextFromKey("recommend_text"), FeedPersistentUtil.getSelectedFeedName(timelineId),feed.getName());
								}
								CrossmatesUtil.postFacebookShare(
										FeedDetailedActivity.this,
										progressBar,
										recoTxt,
										feed,timelineId, "Character Full Screen");
							}

							@Override
							public void onError(Exception exception) {
							}

							@Override
							public void onCancel() {
							}
						});
			}
		});
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a progress bar shown by befriend or share does not stay visible
		// when the user comes back.
		findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(
				View.GONE);
	}
	
	/**
	 * Picks what befriending does from the timeline's current selection and this feed.
	 */
	private static class BefriendClickListener implements View.OnClickListener{

		Context context;
		APFeed feed;
		String timelineId;
		
		public BefriendClickListener(Context context,APFeed feed,String timelineId) {
			this.context = context;
			this.feed = feed;
			this.timelineId = timelineId;
		}
		
		@Override
		public void onClick(View view) {
			
			InboxLaunchListener inboxLaunchListener = new InboxLaunchListener(context, feed, timelineId);
			
			String selectedFeedId = FeedPersistentUtil
					.getSelectedFeedId(timelineId);
			String feedId = feed.getId();
			// If this feed is already the friend or is public, the context's getNextActivity()
			// class is started right away with the feed and timeline extras. From this screen that
			// class is PrimaryInboxActivity.
			if (feedId.equals(selectedFeedId) || feed.isPublic()) {
				EventsInboxActivity.launchActivity(context,feed,((CrossmatesNextActivityI)context).getNextActivity(),timelineId);
			} else {
				String currFeedId = FeedPersistentUtil.getSelectedFeedId(timelineId);
				// With no selection, a progress bar is shown and the feed is attached
				// asynchronously. A stored friend tag is unfollowed first. Without one, push is
				// registered when allowed and the public feeds are registered on the narrator
				// feed. Both paths end in inboxLaunchListener.
				if (currFeedId == null) {
					((Activity) context).findViewById(
							OSUtil.getResourceId("progress_bar")).setVisibility(
							View.VISIBLE);
					String friendTag = FeedPersistentUtil
							.getSelectedFeedTag(timelineId);
					if (friendTag != null) {
						CrossmatesUtil.UnfollowFeedListener unfollowFeedListener = new CrossmatesUtil.UnfollowFeedListener(context,feed,timelineId, inboxLaunchListener);
						FeedPersistentUtil.unfollowFeed(friendTag, unfollowFeedListener);
						// The replacement time is stored as soon as the unfollow request is made,
						// not when it completes.
						FeedPersistentUtil.updateLastTimeFeedReplaced(timelineId, System.currentTimeMillis());
					}
					else {
						if (PushUtil.isUserAllowedPush(true)) {
							PushUtil.register(context);
						}
						CrossmatesUtil.registerOnNarratorFeed(context,
								(ArrayList)  FeedUtil.getPublicFeedsData(timelineId), feed,timelineId,
								inboxLaunchListener);
					}
				} else if (!feedId.equals(currFeedId)){
					// A different feed is already the friend, so the user is shown an alert
					// instead of a direct switch.
					CrossmatesUtil.showBefriendAlert(context,feed,timelineId);
				}
			}
		}
		
	}
	
	/**
	 * No launch flags are set here, unlike the inbox launchers, and the started class is chosen by
	 * the caller.
	 */
	public static void launchFeedActivityForResult(Activity activity,
			APFeed	feed,
			String timelineId,
			Class<?> nextActivity) {
		Intent intentActivity = new Intent(activity, nextActivity);
		intentActivity.putExtra(TIMELINE_ID_KEY, timelineId);
        intentActivity.putExtra(FEED_JSON_KEY,new Gson().toJson(feed));
		activity.startActivityForResult(intentActivity,
				337);
	}

	/**
	 * Takes JSON that is already serialized and always starts FeedDetailedActivity.
	 */
	@Deprecated
	public static void launchFeedActivityForResult(Activity activity,
			String feedJson,
			String timelineId) {
		Intent intentActivity = new Intent(activity, FeedDetailedActivity.class);
		intentActivity.putExtra(TIMELINE_ID_KEY, timelineId);
		intentActivity.putExtra(FEED_JSON_KEY, feedJson);
		activity.startActivityForResult(intentActivity, 337);
	}

	public void launchCrossmates(View v) {
		// Passes SelectFeedActivity and getNextActivity(), which is PrimaryInboxActivity.
		CrossmatesUtil.launchCrossmates(this,SelectFeedActivity.class,getNextActivity(),null);	
	}

	@Override
	public Class<?> getNextActivity() {
		return PrimaryInboxActivity.class;
	}

	@Override
	public Class<?> getSecondaryNextActivity() {
		return EventsInboxActivity.class;
	}

	@Override
	public Class<?> getThirdNextActivity() {
		return SelectFeedActivity.class;
	}

	@Override
	public Class<?> getForthNextActivity() {
		// There is no fourth target from this screen, so callers of this getter get null.
		return null;
	}
	
	/**
	 * The completion callback for the befriend requests. It moves the user on to the inbox and
	 * closes the screen it was created with.
	 */
	public static class InboxLaunchListener implements AsyncTaskListener{

		Context context;
		APFeed feed;
		String timelineId;
		
		public InboxLaunchListener(Context context,APFeed feed,String timelineId) {
			this.context = context;
			this.feed = feed;
			this.timelineId = timelineId;
		}
		
		@Override
		public void onTaskStart() {
			
		}

		@Override
		public void onTaskComplete(Object taskResult) {

			// The task result must be a Boolean or null, otherwise this cast throws.
			Boolean result = (Boolean) taskResult;
			launchNextScreen(result);
		}

		@Override
		public void handleException(Exception e) {
			// On failure only the progress bar is hidden, and the user stays on the detail screen.
			View progressBar = ((Activity) context).findViewById(OSUtil.getResourceId("progress_bar"));
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		
		public void launchNextScreen(Boolean result) {
			
			// Large and extra-large screens open the split-screen inbox with only the timeline.
			// Smaller screens get the feed as well. Both paths start the context's
			// getNextActivity() class.
			if (OSUtil.isXLargeScreen(context) || OSUtil.isLargeScreen(context)) {
				PrimaryInboxActivity.launchPrimaryInboxActivity(context,timelineId,((CrossmatesNextActivityI) context).getNextActivity());
			} else {
				EventsInboxActivity.launchActivity(context,feed,((CrossmatesNextActivityI) context).getNextActivity(),timelineId);
			}
			
			((Activity) context).finish();
		}
		
	}

}
