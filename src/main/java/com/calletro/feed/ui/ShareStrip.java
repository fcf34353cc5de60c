/*
 * One strip shared by the whole list, holding the episode, the entry to share and whether sharing
 * is offered. open() shows it only when sharing is enabled, and a tap on any of its three buttons
 * closes it before acting. The Twitter and Facebook buttons share the current entry's text, link
 * and picture, so setData or setEntry must have given a non-null entry before a tap.
 */
package com.calletro.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;

/**
 * The strip of the combined feed that shares one entry on Facebook or Twitter. It is one view for
 * the whole list: a row's share button sets its entry and opens it; sharing or closing hides it.
 */
public class ShareStrip extends LinearLayout implements View.OnClickListener {

    private APEpisode episode;
    private APFeedEntry entry;
    /**
     * When false, open() never shows the strip.
     */
    private boolean enabled;
    /**
     * Mirrors the visibility set by open() and close().
     */
    private boolean open;

    public ShareStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated; the layout must contain all three ids, or
        // findViewById gives null and setting the listener fails.
        for (String button : new String[] {"share_strip_facebook", "share_strip_twitter", "share_strip_close"}) {
            findViewById(OSUtil.getResourceId(button)).setOnClickListener(this);
        }
    }

    /**
     * The timeline's episode, the entry to share and whether sharing is offered at all.
     */
    public void setData(String feedKey, APEpisode episode, APFeedEntry entry, boolean enabled) {
        this.episode = episode;
        this.entry = entry;
        this.enabled = enabled;
    }

    /**
     * Swaps only the entry; episode and enabled stay as setData left them.
     */
    public void setEntry(APFeedEntry entry) {
        this.entry = entry;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Shows the strip, when sharing is offered.
     */
    public void open() {
        // When sharing is disabled nothing changes and isOpen() stays false.
        if (enabled) {
            open = true;
            setVisibility(VISIBLE);
        }
    }

    private void close() {
        open = false;
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Closes for every button; the close button then matches neither branch, so nothing is
        // shared.
        close();
        // Link and picture are null when the entry has none, and are passed on as null.
        String link = entry.getLink() != null ? entry.getLink().getUrl() : null;
        String picture = entry.getImage() != null ? entry.getImage().getDefault_image() : null;
        if (view.getId() == OSUtil.getResourceId("share_strip_twitter")) {
            // Hashtags joined with commas, for example ["a", "b"] gives "a,b"; null when the
            // episode or its hashtags are missing.
            String hashtags = episode != null && episode.getHashtags() != null ? TextUtils.join(",", episode.getHashtags()) : null;
            // The cast needs the strip to be inflated with an Activity context.
            TwitterUtil.tweet((Activity) getContext(), entry.getText(), link, hashtags);
        } else if (view.getId() == OSUtil.getResourceId("share_strip_facebook")) {
            // The Facebook share carries the entry's name, text, link and picture; its outcome is
            // ignored by the empty listener.
            FacebookUtil.share((Activity) getContext(), new FBShare(entry.getName(), entry.getText(), link, picture),
                    APPermissionsType.Feed, new FBActionListener() {
                        @Override
                        public void onSuccess(FBModel fbModel) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }
}
