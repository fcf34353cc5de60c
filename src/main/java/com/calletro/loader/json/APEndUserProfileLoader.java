/*
 * Builds end-user URLs under an account and keeps the parsed profile. getEndUserUri is shared with
 * subclasses that append their own segments, and the protected constructor lets them send a POST
 * to a URL they set.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.identityservice.AISUtil;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APEndUserProfile;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads the profile of this device's end user (the identity service UUID) under the account:
 * .../v12/accounts/{account}/end_users/{uuid}.json, answered as {"end_user_profile": {...}}.
 */
public class APEndUserProfileLoader extends APLoader {

    public APEndUserProfile end_user_profile;

    public APEndUserProfileLoader() {}

    public APEndUserProfileLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        super(asyncTaskListener);
        // The UUID and ".json" go in as one path segment, so a UUID u gives .../end_users/u.json.
        queryUrl = getEndUserUri(accountId).appendPath(AISUtil.getUUID() + ".json").build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);
        queryUrl = super.prepareQueryURL(queryUrl, null);
    }

    /**
     * For requests that send data about the end user; the subclass sets the URL.
     */
    protected APEndUserProfileLoader(AsyncTaskListener asyncTaskListener, boolean doPost) {
        // Sets no queryUrl, so the subclass has to assign it before the request is made.
        super(asyncTaskListener, doPost);
    }

    /**
     * .../v12/accounts/{account}/end_users
     */
    static Uri.Builder getEndUserUri(String accountId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("end_users");
        // Returned unbuilt so callers can append more segments, as the purchases request does with
        // the UUID and purchases.json.
        return builder;
    }

    @Override
    public APEndUserProfile getBean() {
        return end_user_profile;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.end_user_profile = (APEndUserProfile) loader.getBean();
    }
}
