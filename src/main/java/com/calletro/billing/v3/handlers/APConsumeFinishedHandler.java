package com.calletro.billing.v3.handlers;

/**
 * Told whether a purchase was consumed.
 */
public interface APConsumeFinishedHandler {

    void onIabConsumeFailed();

    void onIabConsumeSucceeded();
}
