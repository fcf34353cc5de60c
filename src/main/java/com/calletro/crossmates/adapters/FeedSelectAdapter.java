/*
 * Binds a list of image holders (feeds) to rows showing a title, an image and an action button,
 * styling one row differently as the currently selected feed. A row is treated as selected when
 * its image id equals FeedPersistentUtil.getSelectedFeedId(selectedFeedId); that same test drives
 * the row's view type, its button styling and what its clicks do. Each getView call fetches or
 * creates a cached FeedItemHolder, resets and restyles the row, then reattaches listeners for the
 * info icon, the befriend/recommend container and the feed image. The listeners cast mContext to
 * Activity and to CrossmatesNextActivityI, so the adapter needs a context that is both.
 */
package com.calletro.crossmates.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.activities.EventsInboxActivity;
import com.calletro.crossmates.activities.FeedDetailedActivity;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.ui.APUIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedSelectAdapter extends ImageBaseAdapter {

	public static final String TAG = "SelectFeedAdapter";

	/**
	 * Holds the constructor's userId argument and is passed as the key to
	 * FeedPersistentUtil.getSelectedFeedId for every selected-row check, and on to the launched
	 * screens.
	 */
	private String selectedFeedId;

	public FeedSelectAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, ImageBaseAdapter.Mapper mapper, String userId) {
		super(context, imageHolders, mapper);
		selectedFeedId = userId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Replaces the row's plain tag with the holder's "feed_tag" extension; the view holder is
		// kept under a keyed tag below so the two don't overwrite each other.
		view.setTag(getImageHolders().get(position).getExtension("feed_tag"));

		if(convertView == null) {
			// Only freshly created rows are resized, scaled by a factor computed from the screen
			// against a 480 width. Recycled rows already carry the adjusted height.
			APUIUtils.adjustLayoutHeightSize(view, APUIUtils.calculateWidthSizeFactorByScreen((Activity) mContext, 480));
		}

		// Looks up a cached holder under the "view_holder_tag" key; findViewById and typeface
		// setup run only on a cache miss.
		FeedItemHolder holder = (FeedItemHolder) view.getTag(OSUtil.getStringResourceIdentifier("view_holder_tag"));

		if (holder == null) {
			holder = new FeedItemHolder();
			holder.nameText = (TextView) view.findViewById(OSUtil.getResourceId("feed_name"));
			holder.befriendButton = (TextView) view.findViewById(OSUtil.getResourceId("befriend_btn"));
			CrossmatesTextUtil.setCrossmatesTypeface(holder.nameText, CrossmatesTextUtil.TextType.REGULAR);
			CrossmatesTextUtil.setCrossmatesTypeface(holder.befriendButton, CrossmatesTextUtil.TextType.REGULAR);
			holder.recommendButton = (TextView) view.findViewById(OSUtil.getResourceId("recommend_btn"));
			// The layout may have no recommend button, so the typeface is applied only when it
			// exists.
			if(holder.recommendButton != null) {
				CrossmatesTextUtil.setCrossmatesTypeface(holder.recommendButton, CrossmatesTextUtil.TextType.REGULAR);
			}
			holder.feedImage = (ImageView) view.findViewById(OSUtil.getResourceId("feed_image"));
			holder.friendIndicator = (ImageView) view.findViewById(OSUtil.getResourceId("friend_indicator"));
			holder.infoImage = (ImageView) view.findViewById(OSUtil.getResourceId("info_image"));
			holder.befriendContainer = view.findViewById(OSUtil.getResourceId("befriend_container"));
			holder.befriendIcon = (ImageView) view.findViewById(OSUtil.getResourceId("befriend_icon"));
			holder.progressBar = (ProgressBar) view.findViewById(OSUtil.getResourceId("progress_bar"));
			view.setTag(OSUtil.getStringResourceIdentifier("view_holder_tag"), holder);
		}

		// When this tag is present, the row is first reset to the unselected befriend styling. The
		// selected check right after then overrides it for the selected feed. This keeps styling
		// from a previous item out of a recycled row.
		if(view.getTag(OSUtil.getStringResourceIdentifier("converted_view_custom_tag")) != null) {
			holder.befriendContainer.setBackgroundDrawable(mContext.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("befriend_btn_s_selector")));
			holder.befriendButton.setText(StringUtil.getTextFromKey("befriend"));
			holder.befriendButton.setTextColor(mContext.getResources().getColor(OSUtil.getColorResourceIdentifier("select_feed_befriend_text")));
			holder.friendIndicator.setVisibility(View.GONE);
			holder.befriendIcon.setImageResource(OSUtil.getDrawableResourceIdentifier("befriend_icon_s"));
			holder.feedImage.setPadding(0, 0, 0, 0);
		}

		if (getImageHolders().get(position).getImageId().equals(FeedPersistentUtil.getSelectedFeedId(selectedFeedId))) {
			holder.befriendContainer.setBackgroundDrawable(mContext.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("recommend_btn_s_selector")));
			holder.befriendButton.setText(StringUtil.getTextFromKey("recommend"));
			holder.befriendIcon.setImageResource(OSUtil.getDrawableResourceIdentifier("recommend_icon_s"));
			holder.friendIndicator.setVisibility(View.VISIBLE);
		}

		holder.nameText.setText(getImageHolders().get(position).getTitle());

		// Listeners are reattached on every bind so that a recycled row captures its current
		// position rather than the one it was created for.
		holder.infoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedDetailedActivity.launchFeedActivityForResult((Activity) mContext, FeedUtil.createFeedFromHolder(getImageHolders().get(position)),
						selectedFeedId, ((CrossmatesNextActivityI)mContext).getThirdNextActivity());
			}
		});

		// Stored in a final local so the anonymous listener below can pass it to
		// postFacebookShare.
		final View progressView = holder.progressBar;
		
		holder.befriendContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a row other than the selected feed, the button offers befriending via an
				// alert. For the selected feed, it refreshes the Facebook token with Crossmates
				// permissions and then posts a recommendation share.
				if(!getImageHolders().get(position).getImageId().equals(FeedPersistentUtil.getSelectedFeedId(selectedFeedId))) {
					CrossmatesUtil.showBefriendAlert(mContext, FeedUtil.createFeedFromHolder(getImageHolders().get(position)), selectedFeedId);
				}
				else {
					FacebookUtil.updateTokenIfNeeded((Activity) mContext, APPermissionsType.Crossmates,
							new FBAuthoriziationListener() {
						@Override
						public void onSuccess() {
							// The progress dialog is shown only after authorization succeeds;
							// errors and cancellation leave the screen unchanged.
							ProgressDialog dialog = ProgressDialog.show(mContext, mContext.getString(OSUtil.getStringResourceIdentifier("crossmates_loading")),
									mContext.getString(OSUtil.getStringResourceIdentifier("crossmates_please_wait")));
							CrossmatesUtil.postFacebookShare((Activity) mContext, progressView,
									StringUtil.getTextFromKey("recommend_my_friend_text"),
									FeedUtil.createFeedFromHolder(getImageHolders().get(position)), selectedFeedId, "Select Character Screen");
							dialog.dismiss();
						}
						@Override
						public void onError(Exception e) {
						}
						@Override
						public void onCancel() {
						}
					});
				}
			}
		});

		holder.feedImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Handles the press by hand instead of using a click listener. ACTION_DOWN tints
				// the drawable as press feedback. ACTION_UP logs the analytics event, opens a
				// screen and clears the tint. ACTION_CANCEL only clears the tint, so an aborted
				// gesture opens nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view = (ImageView) v;
					if (view.getDrawable() != null) {
						view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						Map<String, String> params = new HashMap<String, String>(2);
						params.put("Character Name", getImageHolders().get(position).getTitle());
						params.put("Character Id", getImageHolders().get(position).getImageId());
						AnalyticsAgentUtil.logEvent("Stars - Character Button Clicked", params);
						// Tapping the selected feed opens its events inbox, while any other feed
						// opens its detail screen, as the info icon does.
						if(getImageHolders().get(position).getImageId().equals(FeedPersistentUtil.getSelectedFeedId(selectedFeedId))) {
							EventsInboxActivity.launchActivity(mContext, FeedUtil.createFeedFromHolder(getImageHolders().get(position)),
									((CrossmatesNextActivityI)mContext).getSecondaryNextActivity(), selectedFeedId);
						}
						else {
							FeedDetailedActivity.launchFeedActivityForResult((Activity) mContext, FeedUtil.createFeedFromHolder(getImageHolders().get(position)),
									selectedFeedId, ((CrossmatesNextActivityI)mContext).getThirdNextActivity());
						}
					}
					ImageView view = (ImageView) v;
					// clear color filter on touch up/cancel
					if (view.getDrawable() != null) {
						view.getDrawable().clearColorFilter();
						view.invalidate();
					}
				}
				}
				// Returning true consumes every event, including the ones the switch ignores, so
				// this touch listener is the only place taps on the image are handled.
				return true;
			}
		});

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the selected feed and type 1 is every other row, so the list recycles
		// selected-style rows only among themselves.
		if(getImageHolders().get(position).getImageId().equals(FeedPersistentUtil.getSelectedFeedId(selectedFeedId))) {
			return 0;
		}
		else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType.
		return 2;
	}

	private class FeedItemHolder {
		TextView nameText;
		TextView befriendButton;
		TextView recommendButton;
		ImageView feedImage;
		ImageView friendIndicator;
		ImageView infoImage;
		View befriendContainer;
		ImageView befriendIcon;
		ProgressBar progressBar;
	}
}
