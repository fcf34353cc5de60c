/*
 * Pairs a timeline id with its feeds in final fields; the list is kept as passed, so the caller's
 * later changes to it show through getFeeds.
 */
package com.calletro.stars.commons.model;

import java.util.List;

/**
 * The feeds of a timeline.
 */
public class Feeds2TimelineId {

    private final String timelineId;
    private final List<APFeed> feeds;

    public Feeds2TimelineId(String timelineId, List<APFeed> feeds) {
        this.timelineId = timelineId;
        this.feeds = feeds;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public List<APFeed> getFeeds() {
        return feeds;
    }
}
