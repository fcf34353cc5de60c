/*
 * Extends the shared row lookup. The super constructor fills the common fields first, then the
 * Facebook-only views are found by id name through the inherited find.
 */
package com.calletro.feed.util.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of a Facebook post or comment, with its like and comment buttons and counts.
 */
public class FbViewHolder extends ViewHolder {

    public ImageView likeIcon;
    public ImageView commentIcon;
    public View doLikeContainer;
    public View doCommentContainer;
    public View readMoreText;
    public TextView likes;
    public TextView comments;
    public View likeAndCommentsContainer;

    public FbViewHolder(View row) {
        super(row);
        // find infers its cast from the field type, so an id whose view has another class throws
        // ClassCastException here.
        likeIcon = find(row, "like_icon");
        commentIcon = find(row, "comment_icon");
        doLikeContainer = find(row, "do_like_container");
        doCommentContainer = find(row, "do_comment_container");
        readMoreText = find(row, "read_more");
        likes = find(row, "likes");
        comments = find(row, "comments");
        likeAndCommentsContainer = find(row, "like_and_comments_container");
    }
}
