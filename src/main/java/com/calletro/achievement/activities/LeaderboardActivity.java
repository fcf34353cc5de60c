/*
 * Shows a challenge leaderboard in tabbed pages, along with the user's own rank row. onCreate only
 * sets the layout, where a progress bar shows. On the first onStart the timeline's color
 * customization loads; its callback stores it, builds the screen through loadLeaderboard, then
 * runs loadUserData. Later onStart calls go straight to loadUserData, which chains a user fetch, a
 * score fetch for the challenge and the binding of the user row. Fragments reach the pager
 * adapter, share strip and customization through the public getters.
 */
package com.calletro.achievement.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.achievement.adapter.LeaderboardPagerAdapter;
import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.achievement.commons.UserData;
import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.achievement.model.APAchievementCustomization;
import com.calletro.achievement.model.User;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.achievement.util.AchievementCustomizationUtil;
import com.calletro.achievement.util.ShareUtil;
import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LeaderboardActivity extends APBaseFragmentActivity {

	private ViewPager viewPager;
	private LeaderboardPagerAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;
	private User user;
	private String challengeId;
	/**
	 * Set in loadLeaderboard. loadUserData relies on it, and this holds because a non-null
	 * customization means loadLeaderboard has already run.
	 */
	private AchievementCenterManager achievementManager;
	private View shareStrip;
	/**
	 * Null until the first load completes; a non-null value also marks the screen as built, so
	 * onStart does not rebuild it.
	 */
	APAchievementCustomization customization = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OSUtil.getLayoutResourceIdentifier("leaderboard_layout"));
		AchievementCenterUtil.setOrientation(this);
	}

	/**
	 * Loads the leaderboard data
	 */
	protected void loadLeaderboard() {
		// apply color theme
		applyColorTheme();

		// show the content container instead of the progress bar
		findViewById(OSUtil.getResourceId("leaderboard_content_container")).setVisibility(View.VISIBLE);
		findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(View.GONE);

		// get the challenge name
		String challengeName = getIntent().getStringExtra("challenge_name");
		((TextView) findViewById(OSUtil.getResourceId("challenge_name"))).setText(challengeName);

		// Stored for the score fetch and the actions button, both of which run later.
		challengeId = getIntent().getStringExtra("challenge_id");

		// show helper details activity
		if (!AchievementCenterInterface.isLeaderboardEntered(challengeId)) {
			// The actions screen opens by itself only on the first visit to a challenge; marking
			// it entered after launching makes later loads skip this.
			ActionsActivity.launchActivity(this, challengeId,
					getIntent().getStringExtra("timeline_id"));
			AchievementCenterInterface.setLeaderboardEntered(challengeId);
		}

		// set up view pager
		viewPager = (ViewPager) findViewById(OSUtil.getResourceId("pager"));
		pagerAdapter = new LeaderboardPagerAdapter(getSupportFragmentManager(), challengeId);
		viewPager.setAdapter(pagerAdapter);

		// set the view pager as view for tab indicator
		tabIndicator = (TabPageIndicator) findViewById(OSUtil.getResourceId("tabs"));
		// The adapter is set on the pager first so the indicator can build its tabs from it.
		tabIndicator.setViewPager(viewPager);

		// create an instance of the achievement manager
		achievementManager = AchievementCenterManager.getInstance();

		findViewById(OSUtil.getResourceId("actions_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timeline id is re-read from the launching intent at click time.
				ActionsActivity.launchActivity(LeaderboardActivity.this,
						challengeId, getIntent().getStringExtra("timeline_id"));
			}
		});

		// save instance of the share strip for later use
		shareStrip = findViewById(OSUtil.getResourceId("share_strip"));
	}

	// apply color theme to different elements
	private void applyColorTheme() {

		// Colors are stored as hex without a #, e.g. "3366CC" becomes "#3366CC"; a missing key
		// gives "#null", which parseColor rejects with an IllegalArgumentException. The title text
		// stays white whatever the theme.
		int mainColor = Color.parseColor("#" + customization.getColors()
				.get(AchievementCustomizationUtil.CustomizationArea.main_color.toString()));
		int secondaryColor = Color.parseColor("#"
				+ customization.getColors().get(AchievementCustomizationUtil.CustomizationArea.secondary_color.toString()));
		int textColor = Color.parseColor("#" + customization.getColors()
				.get(AchievementCustomizationUtil.CustomizationArea.text_color.toString()));
		findViewById(OSUtil.getResourceId("title_bar")).setBackgroundColor(mainColor);
		((TextView) findViewById(OSUtil.getResourceId("challenge_name"))).setTextColor(Color.WHITE);
		findViewById(OSUtil.getResourceId("filter_bar")).setBackgroundColor(mainColor);
		findViewById(OSUtil.getResourceId("rank_container_my_row"))
				.setBackgroundColor(mainColor);
		findViewById(OSUtil.getResourceId("tabs")).setBackgroundColor(secondaryColor);

		((TextView) findViewById(OSUtil.getResourceId("rank_text"))).setTextColor(textColor);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Null only until the first load succeeds, since the callback below is the only place that
		// sets it; if the load fails, the empty handler leaves the progress bar showing.
		if (customization == null) {
			String timelineId = getIntent().getStringExtra("timeline_id");
			AchievementCustomizationUtil.loadColorCustomization(timelineId,
					new AsyncTaskListener() {

						@Override
						public void onTaskStart() {
						}

						@Override
						public void onTaskComplete(Object data) {
							onCustomizationLoaded((APAchievementCustomization) data);
						}

						public void onCustomizationLoaded(APAchievementCustomization customizationObj) {
							// The field is set before loadLeaderboard because applyColorTheme
							// reads it; loadUserData comes last because it needs the manager that
							// loadLeaderboard creates.
							customization = customizationObj;
							loadLeaderboard();
							loadUserData();
						}

						@Override
						public void handleException(Exception e) {
						}
					});

		} else {
			loadUserData();
		}
	}

	// load user data
	private void loadUserData() {
		// The fetches run in sequence: the user first, then the score for this challenge, then the
		// views are bound, each step starting in the previous step's callback.
		achievementManager.getUser(new AsyncTaskListener() {

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskComplete(Object data) {
				onUserFetched((Boolean) data);
			}

			@Override
			public void handleException(Exception e) {
			}

			public void onUserFetched(Boolean success) {
				// populate user object with the fetched user data
				user = AchievementCenterUtil.getUserData();

				// fetch score for specific challenge
				achievementManager.getUserScore(challengeId, new AsyncTaskListener() {

					@Override
					public void onTaskStart() {
					}

					@Override
					public void onTaskComplete(Object data) {
						applyUserScore((UserData) data);
					}

					public void applyUserScore(UserData userData) {
						// apply users score to local user object
						user.setUserData(userData);
						// fill user's data.
						bindUserViews();
					}

					@Override
					public void handleException(Exception e) {
					}
				});
			}

		});
	}

	// bind user data to views
	private void bindUserViews() {

		// get required views
		final TextView userName = (TextView) findViewById(OSUtil.getResourceId("user_name"));
		TextView userRank = (TextView) findViewById(OSUtil.getResourceId("rank_text"));
		TextView userScore = (TextView) findViewById(OSUtil.getResourceId("score_text"));
		findViewById(OSUtil.getResourceId("my_row")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Final because the image callback below captures it.
		final ImageView thumbnailImage = (ImageView) findViewById(OSUtil.getResourceId("leaderboard_user_thumbnail"));

		// apply user's rank and score
		userRank.setTextSize(22);
		userRank.setText(String.valueOf((int) user.getUserData().getRank()));

		// The separator is fixed as a comma whatever the locale, and the pattern has no fraction
		// digits, so 1234567 shows as "1,234,567" and 12345.6 rounds to "12,346"; grouping repeats
		// every three digits beyond the pattern's length.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		DecimalFormat formatter = new DecimalFormat("#,###,###", symbols);
		userScore.setText(formatter.format(user.getUserData().getUser_score()));

		// The name is shown only while the Facebook token is valid; otherwise, or when the name is
		// empty, the localized "leaderboard_me" text is used.
		String username = "";
		// show the user's name only with a valid Facebook token
		if (FacebookUtil
				.isTokenValid(BasicFBPermissions.getInstance())) {
			username = user.getName();
		}
		userName.setText(!StringUtil.isEmpty(username) ? username : StringUtil
				.getTextFromKey("leaderboard_me"));

		// The thumbnail likewise loads only with a valid token, so without one the image view
		// keeps whatever the layout gives it.
		if (FacebookUtil
				.isTokenValid(BasicFBPermissions.getInstance())) {
			// load user's thumbnail
			ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder(user.getProfile_picture_url());
			new ImageLoader(holder, new ImageLoader.APImageListener() {

				@Override
				public void onTaskStart() {
				}

				@Override
				public void onRequestSent(ImageLoader.ImageHolder holder) {
				}

				@Override
				public void onTaskComplete(ImageLoader.ImageHolder[] data) {
					setProfileImage(data);
				}

				public void setProfileImage(ImageLoader.ImageHolder[] holders) {
					// Only one holder was requested, so the first result is the profile picture.
					thumbnailImage.setImageDrawable(holders[0].getDrawable());
				}

				@Override
				public void handleException(Exception e) {
				}
			}).loadImages();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first hides a visible share strip, and finishes when the strip is INVISIBLE or not
		// set yet. If it is GONE, back does nothing.
		if (shareStrip == null) {
			finish();
		} else if (shareStrip.getVisibility() == View.VISIBLE) {
			ShareUtil.hideShareStrip(shareStrip);
		} else if (shareStrip.getVisibility() == View.INVISIBLE) {
			finish();
		}
	}

	// allow access from fragments
	public LeaderboardPagerAdapter getAdapter() {
		// Null until loadLeaderboard runs, as are the share strip and customization returned
		// below.
		return pagerAdapter;
	}

	public View getShareStrip() {
		return shareStrip;
	}

	public APAchievementCustomization getAchievementsCustomization() {
		return customization;
	}

	/**
	 * call this method to launch this activity. It's a helper method to pass in
	 * the correct data
	 * 
	 * @param c
	 *            - context
	 * @param challengeId
	 * @param timelineId
	 */
	public static void launchActivity(Context c, String challengeId, String challengeName,
			String timelineId) {
		Intent intent = new Intent(c, LeaderboardActivity.class);
		intent.putExtra("challenge_id", challengeId);
		intent.putExtra("challenge_name", challengeName);
		intent.putExtra("timeline_id", timelineId);
		// Starting an activity from a non-Activity context requires NEW_TASK; an Activity context
		// starts it in the current task.
		if (!(c instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}
}
