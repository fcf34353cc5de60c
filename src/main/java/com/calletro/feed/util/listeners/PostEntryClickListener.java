/*
 * Keeps the whole post list with a position and reads the post only when tapped. That post is sent
 * to FeedItemActivity as JSON in comments mode, together with the episode, the feed key and the
 * host's challenge mode.
 */
package com.calletro.feed.util.listeners;

import android.content.Context;
import android.view.View;

import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.feed.interfaces.ChallengeModeI;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.util.facebook.model.FBPost;
import com.google.gson.Gson;

import java.util.List;

/**
 * Opens a Facebook post of the feed with its comments.
 */
public class PostEntryClickListener implements View.OnClickListener {

    private final Context context;
    private final List<FBPost> posts;
    private final APEpisode episode;
    private final int position;
    private final String feedKey;

    public PostEntryClickListener(Context context, List<FBPost> posts, APEpisode episode, int position, String feedKey) {
        this.context = context;
        this.posts = posts;
        this.episode = episode;
        this.position = position;
        this.feedKey = feedKey;
    }

    @Override
    public void onClick(View view) {
        // The context is cast to ChallengeModeI on every tap, so it must be an activity
        // implementing it, or the tap throws ClassCastException.
        FeedItemActivity.launchFeedItemActivityForResult(context, null, null, new Gson().toJson(posts.get(position)), episode,
                FeedItemActivity.TYPE_COMMENTS, true, feedKey, ((ChallengeModeI) context).isChallengeMode(), false, null);
    }
}
