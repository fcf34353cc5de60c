/*
 * Builds EPG request URLs without fetching them. getUrl and getChannelUrl each create a throwaway
 * loader whose private constructor builds the path, runs APLoader.prepareQueryURL with no
 * parameters, and leaves the result in queryUrl. That string is then returned. No listener is set
 * and no bean is ever produced.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;

public class APEpgUrlLoader extends APLoader {

    private static final String EPG = "epg";

    @Override
    public APModel getBean() {
        return null;
    }

    @Override
    protected void handleLoadResult(APLoader result) {
        // we have no bean here.
    }

    /**
     * Builds the path v12/accounts/<account>/broadcasters/<broadcaster>/vod_items/<vodItemId>/epg.
     */
    private APEpgUrlLoader(String vodItemId, String account, String broadcaster) {
        super(null);
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(account)
                .appendPath("broadcasters")
                .appendPath(broadcaster)
                .appendPath("vod_items")
                .appendPath(vodItemId)
                .appendPath(EPG);

        String url = builder.build().toString();
        this.queryUrl = url;
        APLogger.debug(TAG, "Url " + queryUrl);
        // A null parameter map is passed, so what follows the "?" depends on how
        // APLoaderRequestsHelper.prepareUrlParams handles null.
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    public static String getUrl(String vodItemId, String account, String broadcaster) {
        APEpgUrlLoader loader = new APEpgUrlLoader(vodItemId, account, broadcaster);
        return loader.queryUrl;
    }

    public static String getChannelUrl(String channelId, String account) {
        APEpgUrlLoader loader = new APEpgUrlLoader(channelId, account);
        return loader.queryUrl;
    }

    /**
     * Channel variant: v12/accounts/<account>/channels/<channelId>/programs/epg, with no
     * broadcaster segment. Unlike the VOD constructor, it logs nothing.
     */
    private APEpgUrlLoader(String channelId, String account) {
        super(null);
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(account)
                .appendPath("channels")
                .appendPath(channelId)
                .appendPath("programs")
                .appendPath(EPG);

        String url = builder.build().toString();
        this.queryUrl = url;
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

}
