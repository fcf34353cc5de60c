package com.calletro.util.twitter.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import twitter4j.Twitter;

/**
 * Retweets a tweet; the result is true once Twitter accepted it.
 */
public class TwitterRetweetAsyncTask extends TwitterAsyncTask<TwitterRetweetAsyncTask.RetweetAction, Boolean> {

    /**
     * What is done to the tweet.
     */
    public enum RetweetAction {
        Retweet
    }

    private final String tweetId;

    public TwitterRetweetAsyncTask(String tweetId, AsyncTaskListener<Boolean> listener) {
        super(listener);
        this.tweetId = tweetId;
    }

    @Override
    protected Boolean call(Twitter twitter, RetweetAction action) throws Exception {
        twitter.retweetStatus(Long.parseLong(tweetId));
        return true;
    }
}
