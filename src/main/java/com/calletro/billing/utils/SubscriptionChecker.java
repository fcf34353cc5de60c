package com.calletro.billing.utils;

import android.content.Context;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Skips the store query when the loaded profile already has a valid subscription.
 */
public class SubscriptionChecker {

	private static final String TAG = SubscriptionChecker.class.getSimpleName();

	PurchaseHandler.PurchaseHandlerI listener;
	Context context;
	PurchaseHandler purchaseHandler;

	/*
	 * Loads the end user profile and checks it for a valid subscription.
	 * 
	 * If a valid subscription is found, the listener is notified right away;
	 * otherwise (or if loading fails) it starts a PurchaseHandler in
	 * subscription mode to verify unconsumed purchases.
	 */

	public SubscriptionChecker(Context context, PurchaseHandler.PurchaseHandlerI listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start() {
		loadProfile();
	}

	private void loadProfile() {
		new APEndUserProfileLoader(new AsyncTaskListener() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskComplete(Object taskObject) {
				onVerified((APEndUserProfile) taskObject);
			}

			public void onVerified(APEndUserProfile profile) {
				// Stored first so later analytics can read the subscriber state from AppData.
				AppData.setUserProfile(profile);
				if (APBillingUtil.hasValidSubscription(profile)) {
					listener.onInventoryEmpty();
				} else {
					startPurchaseHandler();
				}
			}

			// A failed profile load still checks the store for a subscription.
			@Override
			public void handleException(Exception e) {
				startPurchaseHandler();
			}
		}, AppData.getAPAccount().getId()).loadBean();
	}

	private void startPurchaseHandler() {
		// Subscription mode with no domain ids or purchasable. The listener receives the
		// verification outcome.
		purchaseHandler = new PurchaseHandler(context, true, null, null,
				listener);
		purchaseHandler.initBilling();
	}
}
