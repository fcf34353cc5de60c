package com.calletro.billing.v3.handlers;

/**
 * Told whether in-app billing could be set up.
 */
public interface APIabSetupFinishedHandler {

    void onIabSetupSucceeded();

    void onIabSetupFailed();
}
