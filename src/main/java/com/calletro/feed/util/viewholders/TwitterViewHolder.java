package com.calletro.feed.util.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of a tweet, with its retweet button and count.
 */
public class TwitterViewHolder extends ViewHolder {

    public TextView retweets;
    public ImageView retweetIcon;
    public View doRetweetContainer;

    public TwitterViewHolder(View row) {
        super(row);
        retweets = find(row, "retweets");
        retweetIcon = find(row, "retweet_icon");
        doRetweetContainer = find(row, "do_retweet_container");
    }
}
