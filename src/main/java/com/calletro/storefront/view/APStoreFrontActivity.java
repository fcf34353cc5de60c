/*
 * Builds a plain vertical screen with a title, one buy button per enabled subscription product of
 * the account and a cancel button, then wires it to billing. onCreate collects each product's
 * voucher domain id for the PurchaseHandler, registers this activity for purchase events, starts
 * billing and then starts the subscription check. Outcomes arrive as broker events in
 * onBrokerEventOccurred, while activity results go first to the parent lock and then to the
 * billing handler. The cancel button, the back key, broker events and the subscription check all
 * end through finishWithResult, whose finished flag lets only the first outcome be set and
 * broadcast.
 */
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
import com.calletro.billing.utils.PurchaseHandler;
import com.calletro.billing.utils.SubscriptionChecker;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.parentlock.APParentLockControllerI;
import com.calletro.parentlock.APParentLockControllerImp;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The storefront: it offers the account's subscription products for the item and buys one through
 * the PurchaseHandler (in-app billing, verification at the server, purchase history). It first
 * checks the user's subscription at the server (SubscriptionChecker): a user whose subscription
 * already covers the item leaves with success at once. It reports the outcome (purchase success,
 * error or closed) as its result code and as a message broker event carrying the item.
 */
public class APStoreFrontActivity extends Activity implements IAPBrokerListener {

    private static final String TAG = APStoreFrontActivity.class.getSimpleName();

    /**
     * Callers compare this in their own onActivityResult to recognise the storefront's answer.
     */
    public static final int STOREFRONT_REQUEST_CODE = 2021;
    /**
     * These result codes are passed to setResult and are also used as broker event types in
     * finishWithResult and onBrokerEventOccurred, so one number names an outcome in both channels.
     */
    public static final int RESULT_REDEEM_WINDOW_CLOSED = 268435460;
    public static final int RESULT_PURCHASE_SUCCESS = 268435461;
    public static final int RESULT_STOREFRONT_CLOSED = 268435463;
    public static final int RESULT_STOREFRONT_ERROR = 268435464;

    /**
     * Intent extra keys written by launchStoreFrontActivity and read back in onCreate.
     */
    private static final String EXTRA_PURCHASABLE = "purchasable_item";
    private static final String EXTRA_SHOW_PARENT_LOCK = "show_parent_lock";

    /**
     * Read from the intent in onCreate. A null value means the app subscription; the title, the
     * analytics and the subscription check each test for it.
     */
    private PurchasableI purchasableItem;
    private PurchaseHandler purchaseHandler;
    private final APParentLockControllerI parentLockController = new APParentLockControllerImp();
    /**
     * Set by the first finishWithResult call. Any later outcome, such as a broker success arriving
     * after a cancel, then returns without changing the result.
     */
    private boolean finished;

    /**
     * Opens the storefront for a result (request code 2021) when the context is an activity.
     */
    public static void launchStoreFrontActivity(Context context, PurchasableI purchasableItem, boolean showParentLock) {
        // Defaults forResult to true.
        launchStoreFrontActivity(context, purchasableItem, showParentLock, true);
    }

    /**
     * Opens the storefront; with forResult false the outcome is only sent through the broker.
     */
    public static void launchStoreFrontActivity(Context context, PurchasableI purchasableItem, boolean showParentLock, boolean forResult) {
        // With a null context nothing is launched and no broker event is sent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, APStoreFrontActivity.class);
        // PurchasableI extends Serializable, so this resolves to the Serializable overload, and
        // onCreate reads the item back with getSerializableExtra.
        intent.putExtra(EXTRA_PURCHASABLE, purchasableItem);
        intent.putExtra(EXTRA_SHOW_PARENT_LOCK, showParentLock);
        // Only an Activity can start another one for a result. Any other context falls back to
        // startActivity, and the caller then learns the outcome only from the broker event.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, STOREFRONT_REQUEST_CODE);
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast yields null when the extra is missing, which is handled like the app
        // subscription.
        purchasableItem = (PurchasableI) getIntent().getSerializableExtra(EXTRA_PURCHASABLE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // For an item whose trigger value is "Episode 3", the title reads storefront_title
        // followed by ": Episode 3". With a null item there is no suffix.
        title.setText(getString(R.string.storefront_title) + (purchasableItem != null ? ": " + purchasableItem.getItemContentAnalytics() : ""));
        content.addView(title);

        // Without a loaded account the list is empty, so only the cancel button shows and the
        // PurchaseHandler gets no voucher domain ids.
        List<APVoucherTemplate> products = AppData.getAPAccount() != null
                ? AppData.getAPAccount().getEnabledSubscriptionVoucherTemplates() : new ArrayList<APVoucherTemplate>();
        ArrayList<String> voucherDomainIds = new ArrayList<>();
        for (final APVoucherTemplate product : products) {
            // Ids are collected in the same order as the buttons; this list is what the
            // PurchaseHandler is built with.
            voucherDomainIds.add(APBillingUtil.getVoucherDomainIdFromParams(product.getVoucherParams()));
            Button buy = new Button(this);
            buy.setText(getString(R.string.storefront_buy, product.getProduct_identifier()));
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Purchase, product.getProduct_identifier());
                    // purchaseHandler is assigned later in onCreate, and clicks are only
                    // dispatched after onCreate returns on the main thread, so it is set by the
                    // time this runs.
                    purchaseHandler.purchase(product, purchasableItem);
                }
            });
            content.addView(buy);
        }

        Button cancel = new Button(this);
        cancel.setText(R.string.storefront_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreFrontUtil.onclickedAnalytics(StoreFrontUtil.StoreFrontAnalyticsAction.Cancel, getString(R.string.storefront_cancel));
                // tellBroker is true because no handler event exists for a cancel, so the broker
                // is told here.
                finishWithResult(RESULT_STOREFRONT_CLOSED, true);
            }
        });
        content.addView(cancel);
        setContentView(content);

        if (purchasableItem != null) {
            StoreFrontUtil.onStoreFrontCreatedAnalytics(purchasableItem);
        }

        // Registers for purchase events before billing starts. finishWithResult and onDestroy both
        // unregister.
        StoreFrontUtil.registerPurchaseListeners(this);
        // onError only logs and onInventoryEmpty does nothing, so the storefront stays open in
        // both cases.
        purchaseHandler = new PurchaseHandler(this, false, voucherDomainIds, purchasableItem, new PurchaseHandler.PurchaseHandlerI() {
            @Override
            public void onError() {
                APLogger.error(TAG, "the store's purchases could not be read");
            }

            @Override
            public void onInventoryEmpty() {
            }
        });
        purchaseHandler.initBilling();
        // This check runs alongside billing. Only its onInventoryEmpty acts, and an error leaves
        // the storefront open.
        new SubscriptionChecker(this, new PurchaseHandler.PurchaseHandlerI() {
            @Override
            public void onError() {
            }

            @Override
            public void onInventoryEmpty() {
                // Finishes with success when there is nothing to buy: either no item (the app
                // subscription) or an item whose shouldOpenStoreFront is false.
                if (purchasableItem == null || !purchasableItem.shouldOpenStoreFront()) {
                    finishWithResult(RESULT_PURCHASE_SUCCESS, true);
                }
            }
        }).start();

        // A parent lock plug-in verifies the user first; its cancel closes the storefront.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_PARENT_LOCK, false)) {
            parentLockController.openParentLockIfNeeded(this, null, null);
        }
    }

    /**
     * The PurchaseHandler reports a verified purchase or a failed verification through the broker.
     */
    @Override
    public void onBrokerEventOccurred(Integer actionType, Object item) {
        // Only the two outcomes the handler reports are acted on; any other broker type reaching
        // this listener is ignored.
        if (actionType == RESULT_PURCHASE_SUCCESS || actionType == RESULT_STOREFRONT_ERROR) {
            finishWithResult(actionType, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent lock sees every result first, and a result it consumes never reaches billing.
        if (parentLockController.handleActivityResult(this, resultCode, data, requestCode)) {
            return;
        }
        // Results that neither the lock nor billing claims go to the default handling, as do all
        // results while purchaseHandler is still null.
        if (purchaseHandler == null || !purchaseHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as closing, but unlike the cancel button it sends no click analytics.
        finishWithResult(RESULT_STOREFRONT_CLOSED, true);
    }

    /**
     * Sets the result and closes; tellBroker sends the outcome as a broker event too (the ones the
     * PurchaseHandler sent are not sent again).
     */
    private void finishWithResult(int resultCode, boolean tellBroker) {
        if (finished) {
            return;
        }
        finished = true;
        // Unregisters before the result is broadcast below.
        StoreFrontUtil.removePurchaseListeners(this);
        // The result intent is built from the item even when it is null.
        setResult(resultCode, StoreFrontUtil.resultDataIntent(purchasableItem));
        if (tellBroker) {
            APMessageBroker.getInstance().fireNotificationsByType(resultCode, purchasableItem);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also unregisters when the activity is destroyed without going through finishWithResult.
        StoreFrontUtil.removePurchaseListeners(this);
    }
}
