package com.calletro.storefront.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.R;
import com.calletro.billing.v3.handlers.APIabSetupFinishedHandler;
import com.calletro.billing.v3.handlers.APPurchaseFinishedHandler;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.billing.v3.util.IabHelper;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.List;

/**
 * The storefront: it offers the account's subscription products for the item, buys one through
 * in-app billing, verifies the purchase with the server, and reports the outcome (purchase
 * success, error or closed) as its result code and as a message broker event carrying the item.
 */
public class APStoreFrontActivity extends Activity {

    private static final String TAG = APStoreFrontActivity.class.getSimpleName();

    public static final int STOREFRONT_REQUEST_CODE = 2021;
    public static final int RESULT_REDEEM_WINDOW_CLOSED = 268435460;
    public static final int RESULT_PURCHASE_SUCCESS = 268435461;
    public static final int RESULT_STOREFRONT_CLOSED = 268435463;
    public static final int RESULT_STOREFRONT_ERROR = 268435464;

    private static final String EXTRA_PURCHASABLE = "purchasable_item";
    private static final String EXTRA_SHOW_PARENT_LOCK = "show_parent_lock";

    private PurchasableI purchasableItem;
    private IabHelper billingHelper;
    private boolean billingReady;
    private boolean finished;

    /**
     * Opens the storefront for a result (request code 2021) when the context is an activity.
     */
    public static void launchStoreFrontActivity(Context context, PurchasableI purchasableItem, boolean showParentLock) {
        launchStoreFrontActivity(context, purchasableItem, showParentLock, true);
    }

    /**
     * Opens the storefront; with forResult false the outcome is only sent through the broker.
     */
    public static void launchStoreFrontActivity(Context context, PurchasableI purchasableItem, boolean showParentLock, boolean forResult) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, APStoreFrontActivity.class);
        intent.putExtra(EXTRA_PURCHASABLE, purchasableItem);
        intent.putExtra(EXTRA_SHOW_PARENT_LOCK, showParentLock);
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, STOREFRONT_REQUEST_CODE);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchasableItem = (PurchasableI) getIntent().getSerializableExtra(EXTRA_PURCHASABLE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.storefront_title) + (purchasableItem != null ? ": " + purchasableItem.getItemContentAnalytics() : ""));
        content.addView(title);

        List<APVoucherTemplate> products = AppData.getAPAccount() != null
                ? AppData.getAPAccount().getEnabledSubscriptionVoucherTemplates() : null;
        if (products != null) {
            for (final APVoucherTemplate product : products) {
                Button buy = new Button(this);
                buy.setText(getString(R.string.storefront_buy, product.getProduct_identifier()));
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Purchase, product.getProduct_identifier());
                        purchase(product);
                    }
                });
                content.addView(buy);
            }
        }

        Button cancel = new Button(this);
        cancel.setText(R.string.storefront_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Cancel, getString(R.string.storefront_cancel));
                finishWithResult(RESULT_STOREFRONT_CLOSED);
            }
        });
        content.addView(cancel);
        setContentView(content);

        if (purchasableItem != null) {
            StoreFrontUtil.onStoreFrontCreatedAnalytics(purchasableItem);
        }

        billingHelper = APBillingUtil.initBillingHelper(this, new APIabSetupFinishedHandler() {
            @Override
            public void onIabSetupSucceeded() {
                billingReady = true;
            }

            @Override
            public void onIabSetupFailed() {
                APBillingUtil.showInappBillingNotSupportedDialog(APStoreFrontActivity.this);
            }
        });
    }

    private void purchase(APVoucherTemplate product) {
        if (!billingReady) {
            APBillingUtil.showInappBillingNotSupportedDialog(this);
            return;
        }
        IabHelper.OnIabPurchaseFinishedListener listener = APBillingUtil.getPurchaseFinishedListener(new APPurchaseFinishedHandler() {
            @Override
            public void onIabPurchaseFailed() {
                finishWithResult(RESULT_STOREFRONT_ERROR);
            }

            @Override
            public void onIabPurchaseSucceeded(Purchase purchase) {
                verify(purchase);
            }
        }, purchasableItem != null ? purchasableItem.getItemDictionaryAnalytics() : null);

        if (Boolean.parseBoolean(product.getIs_ars())) {
            billingHelper.launchSubscriptionPurchaseFlow(this, product.getProduct_identifier(), APBillingUtil.PURCHASE_REQUEST_CODE, listener, product.getVoucherParams());
        } else {
            billingHelper.launchPurchaseFlow(this, product.getProduct_identifier(), APBillingUtil.PURCHASE_REQUEST_CODE, listener, product.getVoucherParams());
        }
    }

    /**
     * The purchase counts only once the server has verified it and returned the user's profile.
     */
    private void verify(Purchase purchase) {
        APBillingUtil.verifyPurchase(new AsyncTaskListener<APEndUserProfile>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APEndUserProfile profile) {
                AppData.setUserProfile(profile);
                finishWithResult(RESULT_PURCHASE_SUCCESS);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "purchase verification failed", e);
                finishWithResult(RESULT_STOREFRONT_ERROR);
            }
        }, purchase, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_STOREFRONT_CLOSED);
    }

    private void finishWithResult(int resultCode) {
        if (finished) {
            return;
        }
        finished = true;
        setResult(resultCode, StoreFrontUtil.resultDataIntent(purchasableItem));
        APMessageBroker.getInstance().fireNotificationsByType(resultCode, purchasableItem);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }
}
