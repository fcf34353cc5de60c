package com.calletro.loader.json;

import com.calletro.billing.v3.util.Purchase;
import com.calletro.identityservice.AISUtil;
import com.calletro.util.AppData;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a store purchase to the content server for verification (a POST to
 * .../v12/accounts/{account}/end_users/{uuid}/purchases.json); the server answers the end user's
 * profile with the vouchers the purchase gave, as {"end_user_profile": {...}}.
 */
public class APBillingLoader extends APEndUserProfileLoader {

    public APBillingLoader(AsyncTaskListener asyncTaskListener, String currencyCode, Purchase purchase, String signature) {
        super(asyncTaskListener, true);
        queryUrl = getEndUserUri(AppData.getProperty("accountId")).appendPath(AISUtil.getUUID())
                .appendPath("purchases.json").build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        Map<String, String> params = new HashMap<>();
        params.put("purchase[product_identifier]", purchase.getSku());
        params.put("purchase[order_id]", purchase.getOrderId());
        params.put("purchase[item_type]", purchase.getItemType());
        params.put("purchase[signature]", signature);
        params.put("purchase[currency_code]", currencyCode);
        queryUrl = super.prepareQueryURL(queryUrl, params);
    }
}
