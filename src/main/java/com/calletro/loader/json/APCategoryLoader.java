/*
 * Fetches one category. The constructor chain builds
 * .../v12/accounts/<account>/broadcasters/<broadcaster>/categories/<categoryId>.json and adds at
 * most one filter parameter. The shorter constructors pass loadById false and an empty externalId.
 * handleLoadResult puts the parsed category into the category field, and getBean returns it.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

public class APCategoryLoader extends APLoader {

    public APCategory category;

    /**
     * Sets nothing at all, not even TAG or queryUrl.
     */
    public APCategoryLoader() {}

    public APCategoryLoader(AsyncTaskListener asyncTaskListener, String categoryId, String accountId, String broadcasterId) {
        this(asyncTaskListener, categoryId, accountId, broadcasterId, false);
    }

    public APCategoryLoader(AsyncTaskListener asyncTaskListener, String categoryId, String accountId, String broadcasterId, boolean loadById) {
        this(asyncTaskListener, categoryId, accountId, broadcasterId, loadById, "");
    }

    public APCategoryLoader(AsyncTaskListener asyncTaskListener, String categoryId, String accountId, String broadcasterId, boolean loadById, String externalId) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath("broadcasters").appendPath(broadcasterId).appendPath("categories").appendPath(categoryId + ".json");

        queryUrl = builder.build().toString();

        Map<String, String> params = null;

        // loadById takes precedence over externalId and sends categoryId again as category[name].
        // When neither applies, params stays null and is passed on as null.
        if (loadById) {
            params = new HashMap<>(1);
            params.put("category[name]", categoryId);
        } else if (shouldLoadWithExternalId(externalId)) {
            params = new HashMap<>(1);
            params.put("category[external_id]", externalId);
        }
        
        APLogger.debug(TAG, "Url " + queryUrl);		
        queryUrl = super.prepareQueryURL(queryUrl, params);
    }

    /**
     * "0" counts as no external id, just like an empty string. For example, "abc" sends
     * category[external_id]=abc, while "0" sends no parameter.
     */
    private boolean shouldLoadWithExternalId(String externalId) {
        return StringUtil.isNotEmpty(externalId) && !StringUtil.equals("0", externalId);
    }

    @Override
    public APModel getBean() {
        return this.category;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.category = (APCategory) loader.getBean();
    }
}
