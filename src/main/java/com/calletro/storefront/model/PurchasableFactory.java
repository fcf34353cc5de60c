package com.calletro.storefront.model;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.model.APVoucher;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the PurchasableI of an item: a model, a playable that is a model, or null for the app
 * subscription.
 */
public class PurchasableFactory {

    private static final String SUBSCRIPTION_NAME = "Subscription";

    private PurchasableFactory() {
    }

    /**
     * Items that are not models are sold as the app subscription.
     */
    public static PurchasableI getPurchaseableItem(Object item) {
        return new PurchasableItem(item instanceof APModel ? (APModel) item : null);
    }

    /**
     * A model (or the subscription) for sale.
     */
    private static class PurchasableItem implements PurchasableI {

        private final APModel model;

        PurchasableItem(APModel model) {
            this.model = model;
        }

        @Override
        public APModel getPurchasableItem() {
            return model;
        }

        /**
         * A VOD item that is not free is locked unless the user holds a valid app subscription or
         * a valid voucher for the item (its voucher domain id); the subscription itself is offered
         * while the user has none. Other models are not sold.
         */
        @Override
        public boolean shouldOpenStoreFront() {
            if (model == null) {
                return !hasValidAppSubscription();
            }
            return model instanceof APVodItem && !((APVodItem) model).isFree() && !hasValidAppSubscription()
                    && !hasValidVoucher(model.getId());
        }

        private boolean hasValidAppSubscription() {
            return AppData.getUserProfile() != null && APBillingUtil.getAppSubscriptionExpirationDate() != null;
        }

        private boolean hasValidVoucher(String domainId) {
            if (AppData.getUserProfile() != null) {
                for (APVoucher voucher : AppData.getUserProfile().getVouchers()) {
                    String id = voucher.getVoucher_domain_id();
                    if (id != null && id.equals(domainId) && DateUtil.isVoucherValid(voucher)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Map<String, String> getItemDictionaryAnalytics() {
            Map<String, String> params = new HashMap<>();
            if (model != null) {
                params.put("Item ID", String.valueOf(model.getId()));
                params.put("Item Name", String.valueOf(model.getName()));
            } else {
                params.put("Item Name", SUBSCRIPTION_NAME);
            }
            return params;
        }

        @Override
        public String getItemContentAnalytics() {
            return model != null ? model.getName() : SUBSCRIPTION_NAME;
        }
    }
}
