package com.calletro.stars.commons.loader;

import android.net.Uri;

import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads the feed customization of a timeline. With useCache, a customization FeedUtil already
 * holds is answered at once, without a request.
 */
public class FeedCustomizationsLoader extends StarsLoader<APFeedCustomization> {

    private final String timelineId;
    private final boolean useCache;

    public FeedCustomizationsLoader(String timelineId, AsyncTaskListener<APFeedCustomization> listener, boolean useCache) {
        super("timelines/" + Uri.encode(timelineId) + "/customization.json", APFeedCustomization.class, listener);
        this.timelineId = timelineId;
        this.useCache = useCache;
    }

    @Override
    public void doQuery() {
        APFeedCustomization cached = useCache ? FeedUtil.getFeedsCustomizationData(timelineId) : null;
        if (cached != null) {
            listener.onTaskStart();
            listener.onTaskComplete(cached);
        } else {
            super.doQuery();
        }
    }
}
