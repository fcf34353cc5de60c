/*
 * Builds the collections URL from the account and broadcaster ids. fromJson parses the whole
 * response into a wrapper object, and handleLoadResult copies that wrapper into this loader for
 * getBean.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCollectionListWrapper;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

/**
 * Loads the collections of a broadcaster (without their items):
 * .../v12/accounts/{account}/broadcasters/{broadcaster}/collections.json, answered as
 * {"collections": [...]}.
 */
public class APCollectionListLoader extends APLoader {

    /**
     * Being transient, it is not part of the loader's serialized form; fromJson sets it itself by
     * parsing the entire response text as the wrapper.
     */
    protected transient APCollectionListWrapper collectionList;

    /**
     * fromJson uses this for the instance that carries the parsed result; this class sets no URL
     * on it.
     */
    public APCollectionListLoader() {}

    public APCollectionListLoader(String accountId, String broadcasterId, AsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("broadcasters").appendPath(broadcasterId)
                .appendPath("collections.json");

        queryUrl = builder.build().toString();
        // Logs the path before prepareQueryURL adds anything to it.
        APLogger.debug(TAG, "Url " + queryUrl);
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    @Override
    protected APLoader fromJson(String json) {
        APCollectionListLoader result = new APCollectionListLoader();
        result.collectionList = SerializationUtils.fromJson(json, APCollectionListWrapper.class);
        return result;
    }

    @Override
    public APCollectionListWrapper getBean() {
        return collectionList;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.collectionList = (APCollectionListWrapper) loader.getBean();
    }
}
