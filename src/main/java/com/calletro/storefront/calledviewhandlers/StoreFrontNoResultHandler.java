package com.calletro.storefront.calledviewhandlers;

import android.content.Context;
import android.content.Intent;

import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;

/**
 * Opens the storefront without waiting for its result (e.g. the subscription offer); the
 * outcome is only reported through the message broker.
 */
public class StoreFrontNoResultHandler implements StoreFrontViewHandlerI {

    private final Context context;

    public StoreFrontNoResultHandler(Context context) {
        this.context = context;
    }

    @Override
    public void openStoreFront(PurchasableI purchasableItem) {
        if (purchasableItem != null && purchasableItem.shouldOpenStoreFront()) {
            APStoreFrontActivity.launchStoreFrontActivity(context, purchasableItem, false, false);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
