package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads the feed customization of a timeline; with preview, the one still being prepared, which
 * the server answers for "preview=true".
 */
public class FeedCustomizationsLoader extends StarsLoader<APFeedCustomization> {

    public FeedCustomizationsLoader(String timelineId, AsyncTaskListener<APFeedCustomization> listener, boolean preview) {
        super("timelines/" + Uri.encode(timelineId) + "/customization.json", APFeedCustomization.class, listener);
        if (preview) {
            uriBuilder.appendQueryParameter("preview", "true");
        }
    }
}
