package com.calletro.feed.util.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.util.OSUtil;

/**
 * The views every combined feed row may have, looked up by name; a row without one of them leaves
 * its field null.
 */
public class ViewHolder {

    public View topContainer;
    public View userThumbnailContainer;
    public TextView nameTextView;
    public TextView bodyTextView;
    public TextView creationTime;
    public View mediaThumbnailContainer;
    public ImageView mediaThumbnail;
    public View playIcon;
    public View shareButton;

    public ViewHolder(View row) {
        topContainer = find(row, "top_container");
        userThumbnailContainer = find(row, "user_thumbnail_container");
        nameTextView = find(row, "name");
        bodyTextView = find(row, "body");
        creationTime = find(row, "creation_time");
        mediaThumbnailContainer = find(row, "media_thumbnail_container");
        mediaThumbnail = find(row, "media_thumbnail");
        playIcon = find(row, "play_icon");
        shareButton = find(row, "share_button");
    }

    /**
     * The view of that id name in the row, or null.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View row, String idName) {
        return (T) row.findViewById(OSUtil.getResourceId(idName));
    }
}
