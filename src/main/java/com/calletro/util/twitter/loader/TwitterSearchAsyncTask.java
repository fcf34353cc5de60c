package com.calletro.util.twitter.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.List;

import twitter4j.Query;
import twitter4j.Twitter;

/**
 * Searches the recent tweets that match a query (for example "#show"); the result is the tweets,
 * newest first.
 */
public class TwitterSearchAsyncTask extends TwitterAsyncTask<Void, List<twitter4j.Status>> {

    private final String query;

    public TwitterSearchAsyncTask(String query, AsyncTaskListener<List<twitter4j.Status>> listener) {
        super(listener);
        this.query = query;
    }

    @Override
    protected List<twitter4j.Status> call(Twitter twitter, Void param) throws Exception {
        return twitter.search(new Query(query)).getTweets();
    }
}
