/*
 * Builds the request URL for one channel from the account and channel ids and, after loading,
 * keeps the parsed channel, which getBean returns; the constructor that takes a broadcaster builds
 * the same URL.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APChannel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads one channel of the account (with the program airing next):
 * .../v12/accounts/{account}/channels/{channel}.json, answered as {"channel": {...}}.
 */
public class APChannelLoader extends APLoader {

    /**
     * Named as the response's key channel; null until handleLoadResult has copied the result in.
     */
    public APChannel channel;

    public APChannelLoader() {}

    public APChannelLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        // appendPath escapes each segment, so the channel id plus ".json" stays one segment even
        // if the id holds a slash; the authority is given already encoded.
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("channels").appendPath(channelId + ".json");

        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    /**
     * Channels belong to the account, so the broadcaster is not part of the request.
     */
    public APChannelLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId, String broadcasterId) {
        this(asyncTaskListener, channelId, accountId);
    }

    @Override
    public APChannel getBean() {
        return channel;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.channel = (APChannel) loader.getBean();
    }
}
