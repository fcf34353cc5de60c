/*
 * Supplies the feed list for a timeline. It answers at once from FeedUtil's cached lists when both
 * are non-empty, and otherwise queries AvailableFeedsLoader. A fetched list is cached in FeedUtil
 * and split out into its non-public, non-narrator feeds. With publicOnly true the whole list is
 * delivered, and with false only that non-public subset. The listener gets onTaskComplete on
 * either path, but gets onTaskStart only on the query path.
 */
package com.calletro.crossmates.loaders;

import android.app.Activity;

import com.calletro.stars.commons.loader.AvailableFeedsLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

//returns a list of feed to show in select Feeds activity, structure depends on publicOnly 
public class CrossmatesFeedsProvider {
	private AsyncTaskListener<List<APFeed>> listener;
	private String timelineId;
	private Activity activity;
	private boolean publicOnly;

	private APFeed selectedFeed;
	
	
	public CrossmatesFeedsProvider(Activity activity, String timelineId, boolean publicOnly, AsyncTaskListener<List<APFeed>> feedsListener) {
		this.timelineId = timelineId;
		this.activity = activity;
		this.publicOnly = publicOnly;
		this.listener = feedsListener;
	}
		
	public void load() {
		@SuppressWarnings("unchecked")
		ArrayList<APFeed> feedsData = (ArrayList<APFeed>) FeedUtil.getFeedsData(timelineId);
		ArrayList<APFeed> feedNoPublicDataList = (ArrayList<APFeed>) FeedUtil.getNoPublicFeedsData(timelineId);
		// Both cached lists must be non-empty; if either one is empty, the server query runs
		// again.
		boolean loadDataFromSD = !feedsData.isEmpty() && !feedNoPublicDataList.isEmpty();
		if (loadDataFromSD) {
			ArrayList<APFeed> feedsArray = (publicOnly ? feedsData : feedNoPublicDataList);
			listener.onTaskComplete((List<APFeed>) feedsArray);
		}
		else {
			new AvailableFeedsLoader(timelineId, new FeedsLoadListener()).doQuery();
		}
	}
	
	private class FeedsLoadListener implements AsyncTaskListener<List<APFeed>> {
		
		@Override
		public void onTaskStart() {
		
			listener.onTaskStart();
		}

		@Override
		public void onTaskComplete(List<APFeed> feeds) {
		
			handleFeeds(feeds);
		}
		
		public void handleFeeds(List<APFeed> feeds) { 
			ArrayList<APFeed> feedNoPublicDataList = new ArrayList<APFeed>();
			// set feeds data in feed util
			FeedUtil.setFeedsData(timelineId, feeds);
			
			//  extract non public feeds
			for (APFeed feed : feeds) {
				// A feed joins the non-public list only if it is neither public nor a narrator.
				// Every other feed overwrites selectedFeed, so that field ends as the last such
				// feed in list order.
				if (!feed.isPublic() && !feed.isNarrator()) {
					feedNoPublicDataList.add(feed);
				}
				else {
					selectedFeed = feed; 
				}
			}
			
			
			List<APFeed> feedsToShowList = feeds;
			
			if (!publicOnly) {	
				feedsToShowList = feedNoPublicDataList;
			}

			APFeed[] feedArray = new APFeed[feedNoPublicDataList.size()];
			feedNoPublicDataList.toArray(feedArray);
			
			listener.onTaskComplete(feedsToShowList);	
			
		}


		@Override
		public void handleException(Exception e) {
			listener.handleException(e);
		}
		
	}
}
