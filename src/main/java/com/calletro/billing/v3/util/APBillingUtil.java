/*
 * Wraps the in-app billing helper for the rest of the app. It starts setup, queries owned
 * purchases, and builds purchase and consume listeners that turn each IabResult into a success or
 * failure call on the app's handler objects, logging analytics events for purchases along the way.
 * A finished purchase is handed to a loader for verification. The remaining methods read voucher
 * parameters from JSON and answer subscription questions from the stored user profile and account,
 * where a voucher whose domain type is "App" marks an application subscription.
 */
package com.calletro.billing.v3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.billing.v3.handlers.APConsumeFinishedHandler;
import com.calletro.billing.v3.handlers.APIabSetupFinishedHandler;
import com.calletro.billing.v3.handlers.APPurchaseFinishedHandler;
import com.calletro.billing.v3.handlers.APQueryInventoryFinishedHandler;
import com.calletro.billing.v3.model.IabVoucherParams;
import com.calletro.loader.json.APBillingLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APVoucher;
import com.calletro.model.APVoucherTemplate;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APBillingUtil {
	private static String TAG = APBillingUtil.class.getSimpleName();
	public static final int PURCHASE_REQUEST_CODE = 10;

	private static final String APPLICATION_SUBSCRIPTION_DOMIAN_TYPE = "App";

	/**
	 * Setup runs asynchronously: the helper is returned at once, before setup has finished, and
	 * the outcome reaches the caller only through the handler's succeeded or failed method.
	 */
	public static IabHelper initBillingHelper(Context context, final APIabSetupFinishedHandler listener) {

		IabHelper billingHelper = new IabHelper(context, "");
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					listener.onIabSetupFailed();
					return;
				}else{
					listener.onIabSetupSucceeded();
				}
			}
		});

		return billingHelper;
	}

	/*
		Offers each owned purchase to the handler until it accepts one; if none is accepted the inventory is reported as empty.
	 */
	public static void queryInventoryAsync(IabHelper billingHelper, final APQueryInventoryFinishedHandler handler){


		billingHelper.queryInventoryAsync(true,null, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

				if(result.isFailure()){
					handler.onInventoryQueryFailed();
					Log.d(TAG, "Query Inventory Failed");
				}else{
					if(inventory != null) {
						List<String> skus = inventory.getAllOwnedSkus();
						// Once any purchase is accepted this flag stays true, and the
						// short-circuit below stops later purchases from being offered. Example:
						// owned SKUs a, b, c with the handler accepting a: only a is offered, b
						// and c are skipped, and onInventoryEmpty is not called.
						boolean cleanInventory = false;
						if (skus.size() > 0) {
							for (String sku : skus) {
								Purchase purchase = inventory.getPurchase(sku);
								// SKUs whose getPurchase returns null are skipped and count as not
								// accepted.
								if (purchase != null) {

									if (cleanInventory || handler.onUnconsumedPurchaseFound(purchase)) {
										cleanInventory = true;
									}
								}
							}

							// Reached with the flag still false when every purchase was declined
							// or null, so a fully declined inventory is reported the same way as
							// an empty one.
							if (!cleanInventory) {
								handler.onInventoryEmpty();
							}
						} else {
							handler.onInventoryEmpty();
						}
					}
				}

			}
		});
	}

	/**
	 * Same listener with no analytics map, so failures log none of the failure analytics events.
	 */
	public static IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener(final APPurchaseFinishedHandler handler) {
		return getPurchaseFinishedListener(handler,null);
	}

	public static IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener(final APPurchaseFinishedHandler handler,
	                                                                                  final Map<String, String> data) {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isFailure()) {

					if(data != null) {

						// A failure whose message contains "-1005" is logged only as a cancel
						// event; any other failure adds the response code and message to the event
						// data first.
						if (result.getMessage().contains("-1005")) {
							AnalyticsAgentUtil.logEvent("Cancel Purchase", data);
						} else {
							Map<String,String> map = new HashMap<String, String>();

							map.put("Error Code ID", "" + result.getResponse());
							map.put("Error Message", result.getMessage());

							// putAll writes into the caller's map, so the two error entries remain
							// in it for any later use of that map.
							data.putAll(map);

							AnalyticsAgentUtil.logEvent("Receive Error in Purchase Process", data);
						}
					}

					// The handler's failure method runs on every failure, whether or not analytics
					// were logged.
					handler.onIabPurchaseFailed();
					return;
				}  else {
					AnalyticsAgentUtil.logEvent("Complete Purchase", data);

					handler.onIabPurchaseSucceeded(info);
				}
			}
		};
	}

	public static IabHelper.OnConsumeFinishedListener getConsumeFinishedListener(final APConsumeFinishedHandler handler) {

		return new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase,	IabResult result) {

				if (result.isFailure()) {
					Log.d(TAG, "Consume Failed for purchase SKU: " + purchase.getSku());
					handler.onIabConsumeFailed();
				}else{
					Log.d(TAG,"Item Consumed");
					handler.onIabConsumeSucceeded();
				}
			}
		};
		}

	/**
	 * The purchase's developer payload is what the loader receives as its signature argument.
	 */
	public static void verifyPurchase(AsyncTaskListener<APEndUserProfile> listener, Purchase purchase, String currencyCode) {
		String signature = purchase.getDeveloperPayload();
		new APBillingLoader(listener,currencyCode,purchase,signature).loadBean();
	}

	 /**
	  * Yields null whenever fromJson returns null, rather than reading a field from it.
	  */
	 public static String getVoucherDomainIdFromParams(String params){
	     IabVoucherParams iabVoucherparams = SerializationUtils.fromJson(params, IabVoucherParams.class);
	     return iabVoucherparams!=null ? iabVoucherparams.getVoucherDomainId() : null;
     }

	public static String getTimeStampFromParams(String params) {
		IabVoucherParams paramsObject = SerializationUtils.fromJson(params, IabVoucherParams.class);
		return paramsObject.getTimestamp();
	}

	public static String getVoucherDomainTypeFromParams(String encodedVoucherParams) {
		IabVoucherParams paramsObject = SerializationUtils.fromJson(encodedVoucherParams, IabVoucherParams.class);
		return paramsObject.getVoucherDomainType();
	}

	/**
	 * Any Throwable while building or showing the dialog is swallowed, so the caller carries on
	 * with no dialog shown. Tapping OK dismisses it and, when the context is an Activity, also
	 * finishes that Activity.
	 */
	public static void showInappBillingNotSupportedDialog(final Context context) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(StringUtil.getTextFromKey("storefront_cannot_connect_title"))
					.setMessage(StringUtil.getTextFromKey("storefront_cannot_connect_message"))
				   .setPositiveButton(StringUtil.getTextFromKey("ok_btn"),
				                      new DialogInterface.OnClickListener()
				                      {
					                      public void onClick(DialogInterface dialog, int which)
					                      {
						                      dialog.dismiss();
						                      if (context instanceof Activity)
											  {
											  	  ((Activity)context).finish();
						                      }
					                      }
				                      });
			alertDialog.show();
		} catch (Throwable t) {
		}
	}

	@Deprecated
	public static APVoucher getUserVoucher(APEndUserProfile userProfile) {

		APVoucher userVoucher = null;

		List<APVoucher> userVouchers = userProfile.getVouchers();

		// Every valid voucher overwrites the result, so the last valid one in list order wins; for
		// vouchers [A valid, B invalid, C valid] the result is C, and with none valid it stays
		// null.
		for (APVoucher voucher : userVouchers) {
			if (DateUtil.isVoucherValid(voucher)) {
				userVoucher = voucher;
			}
		}

		return userVoucher;
	}

	@Deprecated
	public static String getSubscriptionExpirationDate(APEndUserProfile userProfile) {
		String expDate = null;
		APVoucher userVoucher = getUserVoucher(userProfile);
		if (userVoucher != null) {
			// LONG style in the application locale gives a written-out date rather than a numeric
			// one.
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG,CustomApplication.getApplicationLocale());
			String expiredAt = userVoucher.getExpires_at();
			// Date.parse turns the expiry text into epoch milliseconds, which java.sql.Date wraps
			// for the formatter; text it cannot read throws IllegalArgumentException out of this
			// method.
			Date voucherExpiredAt = new Date(Date.parse(expiredAt));
			expDate = sdf.format(voucherExpiredAt);
		}
		return expDate;
	}

	@Deprecated
	public static boolean hasValidSubscription(APEndUserProfile iExistingUserProfile) {
		// True when a valid voucher was found and its expiry date was formatted.
		return APBillingUtil.getSubscriptionExpirationDate(iExistingUserProfile) != null;
	}

	/**
	 * Returns whether productId equals the product identifier of any enabled subscription voucher
	 * template on the account, stopping at the first match; a null productId matches nothing,
	 * since equals is called on the template's identifier.
	 */
	public static boolean isValidSubscription(String productId) {
		boolean productIdFound = false;
		List<APVoucherTemplate> products = AppData.getAPAccount().getEnabledSubscriptionVoucherTemplates();
		for (APVoucherTemplate product : products) {
			if (product.getProduct_identifier().equals(productId)) {
				productIdFound = true;
				break;
			}
		}
		return productIdFound;
	}

	public static String getAppSubscriptionExpirationDate() {

		String expDate = null;
		// This check guarantees an "App" voucher exists, so the voucher fetched next is non-null.
		if(isValidAppSubscription()){
			APVoucher userVoucher = getApplicationSubscriptionVoucher();
			if(DateUtil.isVoucherValid(userVoucher)){
				// Any exception while parsing or formatting the server date is swallowed and
				// leaves the result null, as does an invalid voucher.
				try {
					expDate = DateUtil.getSimpaleDateAsString(DateUtil.parseServerDate(userVoucher.getExpires_at()));
				}
				catch(Exception e){
				}
			}
		}
		return expDate;
	}

	/**
	 * Returns the first voucher with domain type "App" even if several exist, or null when none
	 * does.
	 */
	public static APVoucher getApplicationSubscriptionVoucher(){
		APEndUserProfile endUserProfile = AppData.getUserProfile();
		for (APVoucher voucher : endUserProfile.getVouchers()) {
			if(APPLICATION_SUBSCRIPTION_DOMIAN_TYPE.equals(voucher.getVoucher_domain_type())){
				return voucher;
			}
		}

		return null;
	}

	/**
	 * Scans the same list with the same test as getApplicationSubscriptionVoucher and reports
	 * whether that method would find a voucher.
	 */
	private static boolean isValidAppSubscription(){

		APEndUserProfile endUserProfile = AppData.getUserProfile();
		for (APVoucher voucher : endUserProfile.getVouchers()) {
			if(APPLICATION_SUBSCRIPTION_DOMIAN_TYPE.equals(voucher.getVoucher_domain_type())){
				return true;
			}
		}

		return false;
	}
}
