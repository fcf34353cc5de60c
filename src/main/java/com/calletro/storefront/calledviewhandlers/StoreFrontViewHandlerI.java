package com.calletro.storefront.calledviewhandlers;

import android.content.Intent;

import com.calletro.storefront.model.PurchasableI;

/**
 * What a screen does to open the storefront for an item and with the storefront's result.
 */
public interface StoreFrontViewHandlerI {

    void openStoreFront(PurchasableI purchasableItem);

    /**
     * Returns true when the activity result was the storefront's.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
