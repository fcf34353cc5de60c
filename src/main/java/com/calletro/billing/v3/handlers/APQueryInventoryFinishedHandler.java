package com.calletro.billing.v3.handlers;

import com.calletro.billing.v3.util.Purchase;

/**
 * Told what the inventory query found: each owned purchase not yet consumed, or none.
 */
public interface APQueryInventoryFinishedHandler {

    void onInventoryQueryFailed();

    /**
     * Returns true when the handler takes care of the purchase.
     */
    boolean onUnconsumedPurchaseFound(Purchase purchase);

    void onInventoryEmpty();
}
