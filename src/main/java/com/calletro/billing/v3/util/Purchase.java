/*
 * Parses a store purchase's JSON once, in the constructor, into final fields, and keeps the raw
 * JSON and the signature beside them; toString prints the item type and the raw JSON.
 */
package com.calletro.billing.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it (its JSON and signature).
 */
public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException here, so no Purchase is built.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString returns an empty string, not null, for a missing key, so absent fields read as
        // empty.
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        // The token comes from "token" when present, else from "purchaseToken", else it is empty.
        this.token = json.optString("token", json.optString("purchaseToken"));
        this.signature = signature;
    }

    /**
     * IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS.
     */
    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
