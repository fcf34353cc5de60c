/*
 * Shows a list of a challenge's actions with a close button. onCreate reads the challenge and
 * timeline ids from the extras that launchActivity writes, then loads the timeline's color
 * customization asynchronously. Only when that load completes is the layout set, the list filled
 * and the header colored. setupViews must run before applyCustomization, because the latter looks
 * up a view in the layout the former sets.
 */
package com.calletro.achievement.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.achievement.adapter.ActionsAdapter;
import com.calletro.achievement.model.APAchievementCustomization;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.achievement.util.AchievementCustomizationUtil;
import com.calletro.activities.base.APBaseActivity;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;

public class ActionsActivity extends APBaseActivity {

	private ListView listView;
	private ActionsAdapter adapter;
	private String challengeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the screen orientation
		AchievementCenterUtil.setOrientation(this);

		// Kept in a field because setupViews reads it later, from inside the load callback.
		challengeId = getIntent().getStringExtra("challenge_id");
		String timelineId = getIntent().getStringExtra("timeline_id");

		AchievementCustomizationUtil.loadColorCustomization(timelineId, new AsyncTaskListener() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskComplete(Object data) {
				applyCustomization((APAchievementCustomization) data);
			}

			@Override
			public void handleException(Exception e) {
			}

			public void applyCustomization(APAchievementCustomization customization) {
				setupViews();
				// The qualifier is needed because an unqualified call would resolve to this local
				// helper of the same name and recurse.
				ActionsActivity.this.applyCustomization(customization);
			}
		});
	}

	// initialize views
	protected void setupViews() {
		setContentView(OSUtil.getLayoutResourceIdentifier("actions_layout"));
		listView = (ListView) findViewById(OSUtil.getResourceId("actions_list"));

		// fill adapter data
		ArrayList<ImageLoader.ImageHolder> items = AchievementCenterUtil
				.convertActionsToImageHolders(challengeId);
		// Each list item is an image holder built from the challenge's actions.
		adapter = new ActionsAdapter(this, items);
		listView.setAdapter(adapter);

		// set "close" button
		findViewById(OSUtil.getResourceId("x_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionsActivity.this.finish();
			}
		});
	}

	// apply colors using customization object
	protected void applyCustomization(APAchievementCustomization customization) {
		// Stored colors are hex without a leading #, so "3366CC" becomes "#3366CC"; a missing key
		// yields "#null", which parseColor rejects with an IllegalArgumentException.
		int mainColor = Color.parseColor("#"
				+ customization.getColors().get(AchievementCustomizationUtil.CustomizationArea.main_color.toString()));
		int textColor = Color.parseColor("#"
				+ customization.getColors().get(AchievementCustomizationUtil.CustomizationArea.text_color.toString()));

		TextView actionsText = (TextView) findViewById(OSUtil.getResourceId("actions_text"));
		// Only the main color is applied, as the background of the actions text.
		actionsText.setBackgroundColor(mainColor);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * call this method to launch this activity. It's a helper method to pass in
	 * the correct data
	 * 
	 * @param c
	 *            - context
	 * @param challengeId
	 */
	public static void launchActivity(Context c, String challengeId,
			String timelineId) {
		// The extra keys must match those read in onCreate.
		Intent intent = new Intent(c, ActionsActivity.class);
		intent.putExtra("challenge_id", challengeId);
		intent.putExtra("timeline_id", timelineId);
		c.startActivity(intent);
	}

}
