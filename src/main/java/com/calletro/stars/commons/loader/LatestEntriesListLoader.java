/*
 * Builds the entries request for one timeline, adding the feed ids, the since time and, when the
 * timeline is known, its time zone id as query parameters on the entries path.
 */
package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the entries of some feeds of a timeline sent after a time (milliseconds), for the
 * timeline zone nearest to the device's.
 */
public class LatestEntriesListLoader extends StarsLoader<List<APFeedEntry>> {

    public LatestEntriesListLoader(String timelineId, ArrayList<String> feedIds, long lastUpdateTime,
                                   AsyncTaskListener<List<APFeedEntry>> listener) {
        super("timelines/" + Uri.encode(timelineId) + "/entries.json", new TypeToken<List<APFeedEntry>>() {
        }.getType(), listener);
        // For example, feed ids a and b give feed_ids "a,b", and a lastUpdateTime of 1500 gives
        // since "1500"; Uri.Builder encodes both values.
        uriBuilder.appendQueryParameter("feed_ids", StringUtil.fromArrayList(feedIds, ","));
        uriBuilder.appendQueryParameter("since", String.valueOf(lastUpdateTime));
        // The zone is looked up only when FeedUtil knows the timeline; without a zone the
        // parameter is left out of the request.
        String zone = FeedUtil.getTimeline(timelineId) != null ? FeedUtil.getTimezoneId(timelineId) : null;
        if (zone != null) {
            uriBuilder.appendQueryParameter("zone", zone);
        }
    }
}
