package com.calletro.billing.v3.handlers;

import com.calletro.billing.v3.util.Purchase;

/**
 * Told how a purchase flow ended.
 */
public interface APPurchaseFinishedHandler {

    void onIabPurchaseFailed();

    void onIabPurchaseSucceeded(Purchase purchase);
}
