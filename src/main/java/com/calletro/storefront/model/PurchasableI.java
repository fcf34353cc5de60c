package com.calletro.storefront.model;

import com.calletro.model.APModel;

import java.io.Serializable;
import java.util.Map;

/**
 * What the storefront sells: an item (or the app subscription when there is no item), whether
 * the storefront must open for it, and its analytics values.
 */
public interface PurchasableI extends Serializable {

    /**
     * The item bought; null for the app subscription.
     */
    APModel getPurchasableItem();

    /**
     * True when the user may not watch the item without buying (it is locked and not covered by
     * a valid subscription).
     */
    boolean shouldOpenStoreFront();

    /**
     * The analytics parameters describing the item.
     */
    Map<String, String> getItemDictionaryAnalytics();

    /**
     * The analytics "Trigger" value: what the storefront was opened for.
     */
    String getItemContentAnalytics();
}
