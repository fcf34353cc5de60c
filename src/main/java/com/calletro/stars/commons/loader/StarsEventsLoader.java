package com.calletro.stars.commons.loader;

import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.Events2TimelineId;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the new events of the timelines passed to execute: the entries of the followed and public
 * feeds sent since the last update (now when there was none, as the crossmates button asks), plus
 * the unread welcome messages. Only timelines with something new are in the result. A timeline
 * where the user follows no feed is not asked for entries.
 */
public class StarsEventsLoader extends TimelinesBatchLoader<Events2TimelineId> {

    public StarsEventsLoader(AsyncTaskListener<List<Events2TimelineId>> listener) {
        super(listener);
    }

    @Override
    protected void load(final String timelineId, final AsyncTaskListener<Events2TimelineId> timelineListener) {
        if (FeedPersistentUtil.getSelectedFeedId(timelineId) == null) {
            timelineListener.onTaskComplete(count(timelineId, null));
            return;
        }
        long lastUpdate = FeedPersistentUtil.getLastUpdateTime("timeline_general_info");
        new LatestEntriesListLoader(timelineId, FeedUtil.getFollowingfeedIdsWithPublicFeeds(timelineId),
                lastUpdate > 0 ? lastUpdate : System.currentTimeMillis(), new AsyncTaskListener<List<APFeedEntry>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APFeedEntry> entries) {
                timelineListener.onTaskComplete(count(timelineId, entries));
            }

            @Override
            public void handleException(Exception e) {
                timelineListener.handleException(e);
            }
        }).doQuery();
    }

    private static Events2TimelineId count(String timelineId, List<APFeedEntry> entries) {
        Events2TimelineId events = new Events2TimelineId(timelineId, entries != null ? entries : new ArrayList<APFeedEntry>());
        events.setNumOfUnreadWelcomes(FeedUtil.getNumOfUnreadWelcomeMsgs(timelineId));
        return events.getNumOfNewEvents() > 0 ? events : null;
    }
}
