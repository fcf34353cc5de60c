package com.calletro.feed.util.viewholders;

import android.view.View;

/**
 * A row of an Instagram media post.
 */
public class InstagramViewHolder extends ViewHolder {

    public View doCommentContainer;

    public InstagramViewHolder(View row) {
        super(row);
        doCommentContainer = find(row, "do_comment_container");
    }
}
