package com.calletro.billing.v3.util;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test code only: lets the billing stand-in (IabHelper) take payments, or makes it unpaid again
 * and forgets what was bought.
 */
public final class PaidStore {

    private PaidStore() {
    }

    public static void set(boolean storeTakesPayments) throws ReflectiveOperationException {
        Field paid = IabHelper.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, storeTakesPayments);
        Field owned = IabHelper.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }
}
