/*
 * Asks StarsLoader for one account's stars timelines, passing it the account's JSON path and the
 * Gson type of a timeline list.
 */
package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.stars.commons.model.APTimeline;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the stars timelines of an account.
 */
public class TimelinesLoader extends StarsLoader<List<APTimeline>> {

    public TimelinesLoader(String accountId, AsyncTaskListener<List<APTimeline>> listener) {
        // Uri.encode escapes characters such as '/' and spaces, so the account id stays a single
        // path segment.
        super("accounts/" + Uri.encode(accountId) + "/timelines.json", new TypeToken<List<APTimeline>>() {
        }.getType(), listener);
    }
}
