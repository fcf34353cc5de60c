package com.calletro.util;

import com.calletro.billing.v3.util.Purchase;
import com.calletro.storefront.StoreFrontUtil;

/**
 * Billing helpers shared by the purchase flows.
 */
public class BillingUtil {

    private BillingUtil() {
    }

    /**
     * True for an auto renewable subscription (item type "subs"); such purchases are never
     * consumed.
     */
    public static boolean isARS(Purchase purchase) {
        return StoreFrontUtil.isARS(purchase);
    }
}
