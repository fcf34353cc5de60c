/*
 * Requests the feeds of one timeline from the stars server and parses the JSON array into a list
 * of APFeed.
 */
package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.stars.commons.model.APFeed;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the feeds of a timeline.
 */
public class AvailableFeedsLoader extends StarsLoader<List<APFeed>> {

    public AvailableFeedsLoader(String timelineId, AsyncTaskListener<List<APFeed>> listener) {
        // Uri.encode escapes the timeline id, so a '/' or a space in it stays inside one path
        // segment; the TypeToken keeps the List element type for parsing.
        super("timelines/" + Uri.encode(timelineId) + "/feeds.json", new TypeToken<List<APFeed>>() {
        }.getType(), listener);
    }
}
