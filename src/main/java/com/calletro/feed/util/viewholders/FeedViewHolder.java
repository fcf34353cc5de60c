package com.calletro.feed.util.viewholders;

import android.view.View;
import android.widget.ImageView;

/**
 * A row of a feed entry (stars), with its share button and title line.
 */
public class FeedViewHolder extends ViewHolder {

    public ImageView shareIcon;
    public View titleContainer;

    public FeedViewHolder(View row) {
        super(row);
        shareIcon = find(row, "share_icon");
        titleContainer = find(row, "title_container");
    }
}
