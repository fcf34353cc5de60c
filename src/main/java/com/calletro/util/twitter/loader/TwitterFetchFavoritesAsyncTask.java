/*
 * Runs through TwitterAsyncTask, which calls call with the signed-in user's Twitter client off the
 * main thread and hands the id list, or the exception, to the listener.
 */
package com.calletro.util.twitter.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;

import twitter4j.Paging;
import twitter4j.Twitter;

/**
 * Loads one page of the user's favorite tweets; the result is their ids, in Twitter's order.
 */
public class TwitterFetchFavoritesAsyncTask extends TwitterAsyncTask<Void, ArrayList<String>> {

    /**
     * Page number and page size, passed unchanged to twitter4j's Paging.
     */
    private final int page;
    private final int count;

    public TwitterFetchFavoritesAsyncTask(int page, int count, AsyncTaskListener<ArrayList<String>> listener) {
        super(listener);
        this.page = page;
        this.count = count;
    }

    @Override
    protected ArrayList<String> call(Twitter twitter, Void param) throws Exception {
        ArrayList<String> ids = new ArrayList<String>();
        for (twitter4j.Status status : twitter.getFavorites(new Paging(page, count))) {
            // Ids become strings, the form the other tasks here take and parse back with
            // Long.parseLong.
            ids.add(String.valueOf(status.getId()));
        }
        return ids;
    }
}
