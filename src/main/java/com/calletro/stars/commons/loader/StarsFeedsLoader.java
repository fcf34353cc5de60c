/*
 * Fetches the feeds of each timeline through AvailableFeedsLoader and hands each result, wrapped
 * with its timeline id, to the per-timeline listener that TimelinesBatchLoader passes in.
 */
package com.calletro.stars.commons.loader;

import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.Feeds2TimelineId;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.List;

/**
 * Loads the feeds of the timelines passed to execute, one Feeds2TimelineId per timeline.
 */
public class StarsFeedsLoader extends TimelinesBatchLoader<Feeds2TimelineId> {

    public StarsFeedsLoader(AsyncTaskListener<List<Feeds2TimelineId>> listener) {
        super(listener);
    }

    @Override
    protected void load(final String timelineId, final AsyncTaskListener<Feeds2TimelineId> timelineListener) {
        // Each timeline gets its own request; the inner start event is dropped.
        new AvailableFeedsLoader(timelineId, new AsyncTaskListener<List<APFeed>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APFeed> feeds) {
                // Pairing the feeds with their id keeps the results of several timelines apart.
                timelineListener.onTaskComplete(new Feeds2TimelineId(timelineId, feeds));
            }

            @Override
            public void handleException(Exception e) {
                // A failed timeline reports only its own exception to its listener.
                timelineListener.handleException(e);
            }
        }).doQuery();
    }
}
