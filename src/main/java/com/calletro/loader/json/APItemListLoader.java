/*
 * Builds the item-list URL from the list, account and broadcaster ids and, after loading, holds
 * the parsed list as a category, which getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads one item list of a broadcaster, a category of its items:
 * .../v12/accounts/{account}/broadcasters/{broadcaster}/item_lists/{list}.json, answered as
 * {"item_list": {...}}. The item lists request parses a list of such loaders.
 */
public class APItemListLoader extends APLoader {

    /**
     * Named as the response's key item_list; null until handleLoadResult runs.
     */
    public APCategory item_list;

    public APItemListLoader() {}

    public APItemListLoader(AsyncTaskListener asyncTaskListener, String itemListId, String accountId, String broadcasterId) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        // appendPath escapes each id, so an id with spaces or slashes stays one segment; for
        // example, list "a b" gives a%20b.json.
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("broadcasters").appendPath(broadcasterId)
                .appendPath("item_lists").appendPath(itemListId + ".json");

        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    @Override
    public APCategory getBean() {
        return item_list;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // The cast holds when the given loader is of this class, whose getBean returns item_list.
        this.item_list = (APCategory) loader.getBean();
    }
}
