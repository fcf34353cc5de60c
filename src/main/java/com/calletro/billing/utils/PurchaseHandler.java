/*
 * Runs in-app purchases and recovers unfinished ones, keeping a local purchase-history row per
 * purchase whose status moves from PURCHASE_STARTED through VERIFICATION_STARTED and VERIFIED to
 * CONSUMED. initBilling creates the billing helper, and once setup succeeds the inventory is
 * queried; each unconsumed purchase is resumed according to its row's status, or verified directly
 * in subscription mode. purchase inserts a row, then launches a purchase flow whose
 * PurchaseListener records the order id and starts server verification with the account id.
 * VerificationListener and ConsumeListener advance the row, and the caller's PurchaseHandlerI
 * hears onError or onInventoryEmpty.
 */
package com.calletro.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.billing.v3.handlers.APConsumeFinishedHandler;
import com.calletro.billing.v3.handlers.APIabSetupFinishedHandler;
import com.calletro.billing.v3.handlers.APPurchaseFinishedHandler;
import com.calletro.billing.v3.handlers.APQueryInventoryFinishedHandler;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry.PurchaseStatus;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.billing.v3.util.IabHelper;
import com.calletro.billing.v3.util.IabHelper.OnConsumeFinishedListener;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.BillingUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.database.APPurchaseHistoryDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PurchaseHandler {

	private static final String TAG = "PurchaseHandler";

	/**
	 * Callback for outcomes; in subscription mode onInventoryEmpty also signals that a restored
	 * subscription was verified.
	 */
	public interface PurchaseHandlerI {
		void onError();

		void onInventoryEmpty();
	}

	/**
	 * Assigned by initBilling and null before it, so purchase and handleActivityResult need
	 * initBilling first.
	 */
	private IabHelper billingHelper;
	private Context context;
	private PurchaseHandlerI listener;
	/**
	 * Domain ids this instance resumes; unfinished rows for any other domain id are consumed. Only
	 * read when isSubscription is false.
	 */
	private ArrayList<String> voucherDomainIds;
	private APPurchaseHistoryDBHandler historyDbHandler;
	/**
	 * When true, every unconsumed purchase goes straight to server verification and the history
	 * database is not consulted.
	 */
	private boolean isSubscription;
	private String accountId;
	/**
	 * Used for analytics and sent with the success notification; may be null.
	 */
	PurchasableI purchasable;

	/**
	 * Class to handle purchasing, requires voucherDomainIds for duplicate
	 * handling
	 */
	public PurchaseHandler(Context context, boolean isSubscription,
			ArrayList<String> voucherDomainIds, PurchasableI purchasable,
			PurchaseHandlerI iabPurchaseStartedHandler) {
		this.isSubscription = isSubscription;
		this.listener = iabPurchaseStartedHandler;
		this.context = context;
		this.voucherDomainIds = voucherDomainIds;
		// Needs an account already stored in AppData; its id is reused for every verification.
		this.accountId = AppData.getAPAccount().getId();
		this.historyDbHandler = APPurchaseHistoryDBHandler.init(context);
		this.purchasable = purchasable;
	}

	public void initBilling() {
		// The helper is returned at once, while the setup result arrives later through this
		// handler.
		billingHelper = APBillingUtil.initBillingHelper(context,
				new APIabSetupFinishedHandler() {

					@Override
					public void onIabSetupSucceeded() {
						queryInventory();
					}

					@Override
					public void onIabSetupFailed() {
						APBillingUtil.showInappBillingNotSupportedDialog(context);
					}
				});
	}

	private void queryInventory() {

		APBillingUtil.queryInventoryAsync(billingHelper,
				new APQueryInventoryFinishedHandler() {

					@Override
					public void onInventoryQueryFailed() {
						listener.onError();
					}

					@Override
					public boolean onUnconsumedPurchaseFound(Purchase purchase) {
						String developerPayload = purchase
								.getDeveloperPayload();
						boolean isARS = BillingUtil.isARS(purchase);
						boolean skipIfNotArs = false;

						if (!isSubscription) {

							// The domain id comes from the developer payload; when it is null
							// nothing happens and false is returned.
							String voucherDomainId = APBillingUtil
									.getVoucherDomainIdFromParams(developerPayload);

							if (null != voucherDomainId) {
								APPurchaseHistoryEntry entry = historyDbHandler
										.getUnfinishedPurchaseHistoryEntryByVoucherDomainId(voucherDomainId);
								if (null != entry) {
									// entries for supported domain ids continue
									// according to their status, others get consumed
									if (voucherDomainIds
											.contains(voucherDomainId)) {

										// Supported domain: true is returned unless the row is a
										// verified ARS purchase.
										skipIfNotArs = true;

										// lets look if maybe its finished

										PurchaseStatus status = entry
												.getPurchaseStatus();
										Log.e("PurchaseHandler", "Status - "
												+ status);
										// Any status other than the three below, such as CONSUMED,
										// does nothing but still returns true.
										switch (status) {
										// Verification is restarted on the existing row; the
										// listener moves it to VERIFICATION_STARTED when the task
										// starts.
										case PURCHASE_STARTED:
											APBillingUtil
													.verifyPurchase(
															new VerificationListener(
																	purchase,
																	entry.getRowId()),
															purchase, accountId);
											break;
										// A verification that never finished, for example after a
										// failed server call, is simply retried.
										case VERIFICATION_STARTED:
											APBillingUtil
													.verifyPurchase(
															new VerificationListener(
																	purchase,
																	entry.getRowId()),
															purchase, accountId);
											break;
										// Verified non-ARS purchases only lack consumption. ARS
										// purchases are never consumed, so the row is treated as
										// finished and false is returned.
										case VERIFIED:
											if (!isARS) {

												OnConsumeFinishedListener consumeFinishedListener = APBillingUtil
														.getConsumeFinishedListener(new ConsumeListener(
																entry.getRowId()));
												billingHelper.consumeAsync(
														purchase,
														consumeFinishedListener);

											} else {
												// its an ARS product already
												// finished
												skipIfNotArs = false;
											}
											break;

										}

									} else {
										/*
										 * If the entry is for a domain Id that
										 * we don't support we should complete
										 * it
										 */

										OnConsumeFinishedListener consumeFinishedListener = APBillingUtil
												.getConsumeFinishedListener(new ConsumeListener(
														entry.getRowId()));
										// Rows for unsupported domain ids are consumed without
										// verification.
										billingHelper.consumeAsync(purchase,
												consumeFinishedListener);

									}
								} else {
									// new purchase

									String timeStamp = APBillingUtil
											.getTimeStampFromParams(developerPayload);
									// No unfinished row exists, so one is built from the
									// purchase's own order id, sku, signature and payload,
									// inserted as PURCHASE_STARTED, and verified under the new row
									// id.
									APPurchaseHistoryEntry newEntry = APPurchaseHistoryEntry
											.createPurchaseHistoryEntry(purchase
													.getOrderId(), purchase
													.getSku(),
													PurchaseStatus.PURCHASE_STARTED
															.toString(), purchase
															.getSignature(),
													timeStamp, voucherDomainId,
													developerPayload);
									long rowId = historyDbHandler
											.insert(newEntry);
									APBillingUtil.verifyPurchase(
											new VerificationListener(purchase,
													String.valueOf(rowId)),
											purchase, accountId);

								}

							}

						} else {
							// Subscription mode: success fires a notification with no payload,
							// logs a restore event and calls onInventoryEmpty; failure logs and
							// calls onError.
							APLogger.error(PurchaseHandler.TAG,
									"SUBSCRIPTION IS VALID, CMS DIDN'T RECOGNIZE ANY SUBSCRIPTION");
							APBillingUtil
									.verifyPurchase(
											new AsyncTaskListener() {

												@Override
												public void onTaskStart() {
												}

												@Override
												public void onTaskComplete(
														Object taskObject) {
													onVerified((APEndUserProfile) taskObject);
												}

												public void onVerified(
														APEndUserProfile profile) {
													APMessageBroker
															.getInstance()
															.fireNotificationsByType(
																	268435461,
																	null);
													AnalyticsAgentUtil
															.logEvent(
																	"Restore Purchase: Succeeded",
																	buildAnalyticsParams(purchase));
													listener.onInventoryEmpty();
												}

												@Override
												public void handleException(
														Exception e) {
													APLogger.error(
															TAG,
															"Can't verify Subscription on server, purchase id - "
																	+ purchase
																			.getOrderId()
																	+ ", purchase payload - "
																	+ purchase
																			.getDeveloperPayload());
													AnalyticsAgentUtil
															.logEvent(
																	"Restore Purchase: Did Not Succeed",
																	buildAnalyticsParams(purchase));
													listener.onError();
												}
											}, purchase, accountId);
							// The subscription branch always returns true.
							skipIfNotArs = true;
						}

						if (skipIfNotArs) {

							return true;

						} else {
							return false;
						}
					}

					@Override
					public void onInventoryEmpty() {
						APLogger.error(PurchaseHandler.TAG, "onInventoryEmpty");
						// Nothing is left unconsumed, which is passed on to the caller.
						listener.onInventoryEmpty();
					}
				});

	}

	/**
	 * Starts from the purchasable's analytics map when one exists, writing into that same map,
	 * else a new one; the template type and subscription type are fixed, and Subscriber becomes
	 * "true" or "false".
	 */
	private Map<String, String> buildAnalyticsParams(Purchase purchase) {
		Map<String, String> atPoint = null == purchasable ? null : purchasable
				.getItemDictionaryAnalytics();
		if (null == atPoint) {
			atPoint = new HashMap<String, String>();
		}
		atPoint.put("Product ID", purchase.getSku());
		atPoint.put("Subscriber",
				"" + APBillingUtil.hasValidSubscription(AppData
						.getUserProfile()));
		atPoint.put("Voucher Template Type", "Subscription");
		atPoint.put("Subscription Type", "Renewable");
		return atPoint;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwards the activity result so the helper can finish a flow launched by purchase.
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates a purchase history entry and starts the purchase with the voucher params as developer payload
	 */
	public void purchase(APVoucherTemplate voucher,
			PurchasableI purchasable) {
		// Only the exact string "true" selects the subscription flow; any other value, including
		// null, launches a regular purchase flow.
		boolean isARS = "true".equals(voucher.getIs_ars());
		String voucherParams = voucher.getVoucherParams();
		String voucherDomainId = APBillingUtil
				.getVoucherDomainIdFromParams(voucherParams);

		String timeStamp = APBillingUtil.getTimeStampFromParams(voucher.getVoucherParams());
		String productId = voucher.getMarket_product_identifier();
		APPurchaseHistoryEntry entry = APPurchaseHistoryEntry
				.createPurchaseHistoryEntry(null, productId,
						PurchaseStatus.PURCHASE_STARTED.toString(), null,
						timeStamp, voucherDomainId, voucher.getVoucherParams());
		// The row is inserted before the flow starts, without order id or signature, so a failed
		// flow can delete it by row id.
		long rowId = historyDbHandler.insert(entry);
		// Uses the purchasable passed in, not the field, and adds the product id and trigger to
		// its map.
		Map<String, String> atPoint = purchasable.getItemDictionaryAnalytics();
		atPoint.put("Product ID", productId);
		atPoint.put("Trigger", purchasable.getItemContentAnalytics());
		if (!isARS) {
			// Request code 10; the voucher params become the developer payload from which the
			// domain id and timestamp are parsed again if this purchase is later found unconsumed.
			billingHelper.launchPurchaseFlow((Activity) context, productId, 10,
					APBillingUtil
							.getPurchaseFinishedListener(new PurchaseListener(
									String.valueOf(rowId)), atPoint),
					voucher.getVoucherParams());
		} else {
			billingHelper
					.launchSubscriptionPurchaseFlow(
							(Activity) context,
							productId,
							10,
							APBillingUtil
									.getPurchaseFinishedListener(
											new PurchaseListener(String
													.valueOf(rowId)), atPoint),
							voucher.getVoucherParams());
		}
		AnalyticsAgentUtil.logEvent("purchase started", atPoint);

	}

	/**
	 * Connects one server verification to one history row, identified by its row id as a string.
	 */
	public class VerificationListener implements AsyncTaskListener {

		private Purchase purchase;
		private String rowId;

		public VerificationListener(Purchase purchase, String rowId) {
			this.purchase = purchase;
			this.rowId = rowId;

		}

		@Override
		public void onTaskStart() {
			Log.d(TAG, "APStorefront::BillingListener Start");
			recordStatus(this.rowId, PurchaseStatus.VERIFICATION_STARTED);
		}

		@Override
		public void onTaskComplete(Object taskObject) {
			onVerified((APEndUserProfile) taskObject);
		}

		public void onVerified(APEndUserProfile profile) {
			Log.d(TAG, "APStorefront::BillingListener Success " + purchase);
			// The verified profile replaces the stored one before the row is marked VERIFIED.
			AppData.setUserProfile(profile);
			recordStatus(this.rowId, PurchaseStatus.VERIFIED);
			APMessageBroker.getInstance().fireNotificationsByType(
					268435461,
					purchasable);


			// ARS purchases stay unconsumed and their row stays VERIFIED.
			if (!BillingUtil.isARS(purchase)) {
				OnConsumeFinishedListener consumeFinishedListener = APBillingUtil
						.getConsumeFinishedListener(new ConsumeListener(rowId));
				billingHelper.consumeAsync(purchase, consumeFinishedListener);
			}

		}

		@Override
		public void handleException(Exception e) {
			// The row is left at VERIFICATION_STARTED, so the next inventory query verifies it
			// again.
			APMessageBroker.getInstance()
					.fireNotificationsByType(
							268435464,
							null);
		}

	}

	// handles the purchase flow result and continues with verification on success
	private class PurchaseListener implements APPurchaseFinishedHandler {

		private String rowId;

		public PurchaseListener(String rowId) {
			this.rowId = rowId;
		}

		@Override
		public void onIabPurchaseFailed() {
			// A failed flow removes its row; flagEndAsync clears the helper's running-operation
			// flag so a later operation can start.
			historyDbHandler.deletePurchaseEntry(rowId);
			billingHelper.flagEndAsync();
		}

		@Override
		public void onIabPurchaseSucceeded(Purchase purchase) {
			// The order id is stored on the row before verification begins.
			historyDbHandler.updatePurchaseOrderId(rowId, purchase.getOrderId());
			APBillingUtil.verifyPurchase(new VerificationListener(purchase,
					rowId), purchase, accountId);
		}
	}

	/**
	 * The entry is read before the status update, so printCurrentStatus receives the state as it
	 * was before this change.
	 */
	private void recordStatus(String rowId, APPurchaseHistoryEntry.PurchaseStatus purchaseStatus) {

		// update entry
		APPurchaseHistoryEntry entry = historyDbHandler
				.getPurchaseHistoryEntryById(rowId);
		historyDbHandler.updatePurchaseStatus(rowId, purchaseStatus);
		historyDbHandler.printCurrentStatus(entry);
	}

	private class ConsumeListener implements APConsumeFinishedHandler {

		private String rowId;

		public ConsumeListener(String rowId) {
			this.rowId = rowId;
		}

		@Override
		public void onIabConsumeFailed() {
			// The row stays VERIFIED, so a later inventory query with a non-ARS purchase tries
			// consuming again.
			Log.d(TAG, "Consume Failed");
		}

		@Override
		public void onIabConsumeSucceeded() {
			Log.d(TAG, "Consume Succeeded");

			// CONSUMED is the final status for non-ARS purchases.
			recordStatus(rowId, PurchaseStatus.CONSUMED);

		}
	}

}
