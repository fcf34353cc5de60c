/*
 * Runs one query for the newest entries of the given feeds in a timeline and passes its start,
 * result and error straight to the caller's listener. The constructor only stores its arguments;
 * nothing happens until load, which starts a new LatestEntriesListLoader on each call.
 */
package com.calletro.crossmates.loaders;

import com.calletro.stars.commons.loader.LatestEntriesListLoader;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

public class CrossmatesEventsLoader {
	public static final String TAG = "CrossmatesEventsLoader";
	private AsyncTaskListener<List<APFeedEntry>> listener;
	private String timelineId;
	private ArrayList<String> feedIds;
	/**
	 * Passed to the query unchanged; CrossmatesFeatureController supplies the stored update time,
	 * or the current time when no value above zero is stored.
	 */
	private long lastUpdateTime;
	
	public CrossmatesEventsLoader(String timelineId, ArrayList<String> feedIds, long lastUpdateTime, AsyncTaskListener<List<APFeedEntry>> feedsListener) {
		this.timelineId = timelineId;
		this.feedIds = feedIds;
		this.listener = feedsListener;
		this.lastUpdateTime = lastUpdateTime;
	}
	
		
	public void load() {
		new LatestEntriesListLoader(timelineId, feedIds, lastUpdateTime, new ForwardingListener()).doQuery();
	}
	private class ForwardingListener implements AsyncTaskListener<List<APFeedEntry>> {
		@Override
		public void onTaskStart() {	
			listener.onTaskStart();
		}
		@Override
		public void onTaskComplete(List<APFeedEntry> entries) {	
			deliverEntries(entries);	
		}
		
		public void deliverEntries(List<APFeedEntry> entriesList) {
			listener.onTaskComplete(entriesList);	
		}
		@Override
		public void handleException(Exception e) {
			listener.handleException(e);			
		}
		
	}
}
