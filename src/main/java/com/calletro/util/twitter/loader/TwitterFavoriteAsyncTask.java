package com.calletro.util.twitter.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import twitter4j.Twitter;

/**
 * Marks a tweet as a favorite of the user (create) or takes the mark away (remove); the result is
 * the tweet as Twitter answers it.
 */
public class TwitterFavoriteAsyncTask extends TwitterAsyncTask<TwitterFavoriteAsyncTask.FavoriteAction, twitter4j.Status> {

    /**
     * Add or remove the favorite mark.
     */
    public enum FavoriteAction {
        create, remove
    }

    private final String tweetId;

    public TwitterFavoriteAsyncTask(String tweetId, AsyncTaskListener<twitter4j.Status> listener) {
        super(listener);
        this.tweetId = tweetId;
    }

    @Override
    protected twitter4j.Status call(Twitter twitter, FavoriteAction action) throws Exception {
        long id = Long.parseLong(tweetId);
        return FavoriteAction.remove.equals(action) ? twitter.destroyFavorite(id) : twitter.createFavorite(id);
    }
}
