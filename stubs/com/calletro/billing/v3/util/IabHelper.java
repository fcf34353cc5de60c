/*
 * Stand-in for the Play in-app billing service behind com.calletro.billing.v3.util.IabHelper (the
 * store is a host service that is not rebuilt). It answers as a store where this user owns nothing
 * and cannot pay: setup succeeds, the inventory is empty, every purchase flow ends unpaid (billing
 * unavailable) and consuming reports the item as not owned. Nothing in it lets the store take
 * payments; only test code does (src/test: PaidStore sets "paid"): then a purchase succeeds with an
 * order id, a token and a signature, stays owned (and in the inventory) until it is consumed.
 */
package com.calletro.billing.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calletro.util.APLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's handle on the store's in-app billing. Results are delivered on the main thread, as
 * the store's are.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String[] RESPONSE_DESCRIPTIONS = {
            "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};

    /**
     * Told when setup is done.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Told when the inventory query is done.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Told when a purchase flow ends.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Told when a consumption ends.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static boolean paid;
    private static int orders;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    protected final Context context;
    protected final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * "code:description" of a response code.
     */
    public static String getResponseDesc(int code) {
        if (code == IABHELPER_USER_CANCELLED) {
            return "-1005:User cancelled";
        }
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Queries the owned purchases.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                Inventory inventory = new Inventory();
                synchronized (IabHelper.class) {
                    for (Purchase purchase : owned.values()) {
                        inventory.addPurchase(purchase);
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Starts buying the SKU; unless a test lets the store take payments, the flow ends unpaid.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        final Purchase purchase = buy(sku, itemType, extraData);
        if (purchase == null) {
            APLogger.debug(TAG, "purchase of " + sku + " (" + itemType + ") not possible: no billing service");
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener == null) {
                    return;
                }
                if (purchase != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Unable to buy item " + sku), null);
                }
            }
        });
    }

    /**
     * The purchase the store records when it takes the payment, or null when it does not.
     */
    private static synchronized Purchase buy(String sku, String itemType, String payload) {
        if (!paid) {
            return null;
        }
        orders++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + orders);
            json.put("productId", sku);
            json.put("purchaseToken", "token-" + orders + "-" + sku);
            json.put("developerPayload", payload);
            Purchase purchase = new Purchase(itemType, json.toString(), "signature-" + orders);
            owned.put(sku, purchase);
            return purchase;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns true when the activity result belongs to a purchase flow of this helper (never
     * here: no store screen is started).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Consumes the purchase; one the user does not own is reported as not owned.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final boolean consumed;
        synchronized (IabHelper.class) {
            consumed = purchase != null && owned.remove(purchase.getSku()) != null;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener == null) {
                    return;
                }
                if (consumed) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                            "Error consuming sku " + (purchase != null ? purchase.getSku() : null)));
                }
            }
        });
    }

    public void dispose() {
        setupDone = false;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Marks the running operation as finished.
     */
    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void deliver(Runnable runnable) {
        handler.post(runnable);
    }
}
