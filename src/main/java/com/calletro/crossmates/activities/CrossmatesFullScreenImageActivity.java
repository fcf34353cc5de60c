/*
 * Shows the images of one feed in a swipeable full-screen pager, opened on the clicked entry's
 * image. onCreate decodes the feed, entry and timeline id from intent extras and logs a
 * screen-view event. It then reads the feed's image rows from the local database into imageHolders
 * and wires up the pager, its position counter, the arrows and the share strip. The static launch
 * methods write the extras that onCreate reads back, so their keys must stay in step. The
 * next-activity getters tell CrossmatesUtil where launchCrossmates leads.
 */
package com.calletro.crossmates.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.adapters.FullScreenImageAdapter;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.EntryImage;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.database.APFeedDBHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CrossmatesFullScreenImageActivity extends APBaseActivity implements CrossmatesNextActivityI {

	public static final String FEED = "feed"; 
	String timelineId;
	/**
	 * Filled once in onCreate in cursor order, then shared by the pager adapter and the page
	 * listener.
	 */
	ArrayList<ImageLoader.ImageHolder> imageHolders = new ArrayList<ImageLoader.ImageHolder>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is set only on large and xlarge screens. Other screens keep their default.
		if(OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this)){ OSUtil.setActivityOrientation(this, true); }	
		setContentView(OSUtil.getLayoutResourceIdentifier("crossmates_full_screen_image_activity_with_titlebar"));
		
		Gson gson = new Gson();
		APFeed feed = gson.fromJson(getIntent().getStringExtra("feed"), APFeed.class);
		// The entry_id extra holds the whole entry as JSON, not just its id.
		APFeedEntry entry = gson.fromJson(getIntent().getStringExtra("entry_id"), APFeedEntry.class);
		timelineId = getIntent().getStringExtra("timeline_id_key");

		Map<String, String> properties = new HashMap<String,String>();
	    properties.put("screen_name", "Message Detailed View - Image");
	    properties.put("message_id", entry.getId());
	    // The name is logged only when the selected feed id for this timeline resolves to a feed.
	    APFeed ownFeed = FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId));
	    if (ownFeed != null) {
	    	properties.put("own_character_name", ownFeed.getName());
	    }
	    // The selected feed id is logged even when it resolves to no feed, or is null.
	    properties.put("own_character_id", FeedPersistentUtil.getSelectedFeedId(timelineId));
	    
	    AnalyticsAgentUtil.logEvent("Screen View", properties);
	    FeedUtil.sendMAUEvent(this);
	    int currentPosition = 0;
		final ViewPager pager = (ViewPager) findViewById(OSUtil.getResourceId("galleryPager"));
		final TextView currentPositionView = (TextView) findViewById(OSUtil.getResourceId("current_position_number"));
		TextView totalNumOfImages = (TextView) findViewById(OSUtil.getResourceId("total_num_of_images"));
		ImageView previousArrow = (ImageView) findViewById(OSUtil.getResourceId("previous_arrow"));
		ImageView nextArrow = (ImageView) findViewById(OSUtil.getResourceId("next_arrow"));
		ViewGroup shareStrip = (ViewGroup) findViewById(OSUtil.getResourceId("share_strip"));
		
		APFeedDBHandler dbHandler = APFeedDBHandler.init(CrossmatesFullScreenImageActivity.this);
		// The cursor's row order sets both the pager order and the start position found below.
		Cursor c = dbHandler.getImages(feed.getId());
		int imageCounter = 0;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int index = c.getColumnIndex("entry_image");
			if (!c.isNull(index)) { 
				EntryImage entryImage = new Gson()
						.fromJson(c.getString(index), EntryImage.class);
				// A row whose image has no default image adds no holder, so pager positions can
				// fall behind row numbers. For entry id e1 on cursor row 2 the holder key is e12.
				if (entryImage.getDefault_image() != null) {
					imageHolders.add(new ImageLoader.ImageHolder("", entry.getId() + String.valueOf(imageCounter),
											entryImage.getDefault_image()));
				}
				String rowEntryId = c.getString(c.getColumnIndex("_id"));
				if (rowEntryId.equals(entry.getId())) { 
					// This points at the last added holder. If the matching row added none, it is
					// the image before it, or the first image when nothing was added yet.
					currentPosition = Math.max(imageHolders.size()-1, 0); 
				}
			}
			// The counter follows the cursor row, not the number of added images
			imageCounter++;
			c.moveToNext();
		}
		c.close();
		
		// The total counts added holders, not cursor rows.
		totalNumOfImages.setText(String.valueOf(imageHolders.size()));

		pager.setAdapter(new FullScreenImageAdapter(this, imageHolders));
		pager.setCurrentItem(currentPosition);
		// Displayed positions are one-based, so pager position 0 reads 1.
		currentPositionView.setText(String.valueOf(currentPosition+1));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The count wraps by the number of holders. With 5 images, position 6 shows 6 % 5
				// + 1 = 2.
				currentPositionView.setText(String.valueOf((position%imageHolders.size())+1));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}	
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		previousArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewPager clamps an index outside the adapter's range, so pressing an arrow at
				// either end does not leave the pager.
				pager.setCurrentItem(pager.getCurrentItem()-1);
			}
		});
		nextArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem()+1);
			}
		});
		
		CrossmatesUtil.handleShareStrip(this, shareStrip, entry, feed, timelineId);

	}
	
	public void launchCrossmates(View v) {
		// Opens the next and secondary activities with a null timeline id.
		CrossmatesUtil.launchCrossmates(this, getNextActivity(), getSecondaryNextActivity(), null);
	}
	
	/**
	 * Launch the given activity with the feed, the clicked entry and the timeline id
	 */
	public static void launchActivity(Context context,
			APFeed feed,
			APFeedEntry clickedEntry,
			Class activityToLaunch,
			String timelineId) {
		
		// Serialises the feed and entry to JSON under the same keys that onCreate reads.
		Intent intent = new Intent(context, activityToLaunch);
		Gson gson = new Gson();
		String feedJson = gson.toJson(feed);
		String entryJson = gson.toJson(clickedEntry);
		intent.putExtra(FEED, feedJson);
		intent.putExtra("entry_id", entryJson);
		intent.putExtra("timeline_id_key", timelineId);
		context.startActivity(intent);
	}
	public static void launchActivityForResult(Context context, APFeed feed, APFeedEntry clickedEntry,
			Class activityToLaunch, String timelineId) {
		
		// Same extras as launchActivity, but context must be an Activity for the cast below. The
		// result returns to that activity's onActivityResult with this request code.
		Intent intent = new Intent(context, activityToLaunch);
		Gson gson = new Gson();
		String feedJson = gson.toJson(feed);
		String entryJson = gson.toJson(clickedEntry);
		intent.putExtra(FEED, feedJson);
		intent.putExtra("entry_id", entryJson);
		intent.putExtra("timeline_id_key", timelineId);
		((Activity) context).startActivityForResult(intent, 337);
	}

	/* (non-Javadoc)
	 * @see com.calletro.crossmates.interfaces.CrossmatesNextActivityI#getNextActivity()
	 */
	@Override
	public Class getNextActivity() {
		// Main target for launchCrossmates. The third and fourth targets are null.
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
