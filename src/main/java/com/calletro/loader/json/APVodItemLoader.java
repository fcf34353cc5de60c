/*
 * Builds the URL of one vod item from the item, account and broadcaster ids and, after loading,
 * keeps the parsed item, which getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APVodItem;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads one vod item of a broadcaster:
 * .../v12/accounts/{account}/broadcasters/{broadcaster}/vod_items/{item}.json, answered as
 * {"vod_item": {...}}.
 */
public class APVodItemLoader extends APLoader {

    /**
     * Named as the response's key vod_item; null until handleLoadResult has copied the result in.
     */
    public APVodItem vod_item;

    public APVodItemLoader() {}

    public APVodItemLoader(AsyncTaskListener asyncTaskListener, String vodItemId, String accountId, String broadcasterId) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("broadcasters").appendPath(broadcasterId)
                .appendPath("vod_items").appendPath(vodItemId + ".json");

        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);
        // The URL is logged before prepareQueryURL adds to it, so the log shows the bare path.
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    @Override
    public APVodItem getBean() {
        return vod_item;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // Casting the bean holds when the given loader is of this class.
        this.vod_item = (APVodItem) loader.getBean();
    }
}
