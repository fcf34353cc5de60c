/*
 * Puts loaded icon images into the view holder of one feed row, picking each image by a fixed
 * index into the result array: 0 like and 1 comment for Facebook rows, 2 share for plain feed
 * rows, 3 retweet for Twitter rows, nothing for Instagram. A failed load is only logged, leaving
 * the icons as they were.
 */
package com.calletro.feed.util.listeners;

import android.util.Log;

import com.calletro.feed.util.viewholders.FbViewHolder;
import com.calletro.feed.util.viewholders.FeedViewHolder;
import com.calletro.feed.util.viewholders.InstagramViewHolder;
import com.calletro.feed.util.viewholders.TwitterViewHolder;
import com.calletro.feed.util.viewholders.ViewHolder;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;

public class IconLoaderListener implements APImageListener {
	
	ViewHolder viewHolder;

	public IconLoaderListener(ViewHolder iconVH) {
		viewHolder = iconVH;
	}

	@Override
	public void handleException(Exception e) {
		Log.d("CombinedFeedAdapterUtil", "failed to load icons " + e.getMessage());
		
	}

	@Override
	public void onTaskComplete(ImageHolder[] result) {
		// Type checks run in this order, so a holder matching an earlier type never reaches a
		// later branch.
		if (viewHolder instanceof FbViewHolder) {
			if(result[0].getDrawable() != null && ((((FbViewHolder) viewHolder)).likeIcon != null)) {
				((FbViewHolder)viewHolder).likeIcon.setImageDrawable(result[0].getDrawable());
			}
			// Only the comment index is checked against the array length; indexes 0, 2 and 3
			// assume the loader returned enough images.
			if (result.length>1 && result[1].getDrawable() != null && ((((FbViewHolder) viewHolder)).commentIcon != null)) {
				((FbViewHolder)viewHolder).commentIcon.setImageDrawable(result[1].getDrawable());
			}
		} else if (viewHolder instanceof FeedViewHolder) {
			if(result[2].getDrawable() != null && ((FeedViewHolder) viewHolder).shareIcon != null) {
				((FeedViewHolder)viewHolder).shareIcon.setImageDrawable(result[2].getDrawable());
			}
		} else if (viewHolder instanceof InstagramViewHolder) {
			// Instagram items get no icons here
		} else if (viewHolder instanceof TwitterViewHolder) {
			if(result[3].getDrawable() != null) {
				((TwitterViewHolder)viewHolder).retweetIcon.setImageDrawable(result[3].getDrawable());
			}
		}
	}
	
	@Override
	public void onTaskStart() {
		
	}

	@Override
	public void onRequestSent(ImageHolder holder) {
		
	}
	
}
