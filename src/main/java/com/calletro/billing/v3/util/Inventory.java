/*
 * Holds at most one Purchase per SKU in a map; addPurchase stores each purchase under its own SKU,
 * and the lookups and the owned-SKU list read from that map.
 */
package com.calletro.billing.v3.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }
}
