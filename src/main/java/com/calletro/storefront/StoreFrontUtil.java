/*
 * Static helpers for the storefront. They turn a model, a playable or nothing into a purchasable
 * item through PurchasableFactory, then hand it to a view handler or straight to
 * APStoreFrontActivity. They subscribe and unsubscribe a broker listener to one fixed set of six
 * notification types, and they log storefront analytics events. openStoreFront puts a listener in
 * the static brokerListener field and registers it before launching the storefront, so the
 * storefront's broker events reach the caller's APStorefrontListener; the listener unregisters
 * after the first of those events it receives. The class also fills locale placeholders in URLs,
 * tests a purchase's item type and packs a result into an Intent.
 */
package com.calletro.storefront;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.storefront.calledviewhandlers.StoreFrontNoResultHandler;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;
import com.calletro.storefront.model.PurchasableFactory;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoreFrontUtil {
    /**
     * isARS compares a purchase's item type against this exact lowercase string.
     */
    public static final String PURCHESE_ARS_TYPE = "subs";
    /**
     * Bundle key under which resultDataIntent stores its payload; a receiver must read the extras
     * with this same key.
     */
    public static String RESULT_PARAMS = "result_params_key";

    private static String logTag = StoreFrontUtil.class.getSimpleName();
    /**
     * Holds the listener from the latest openStoreFront call; that listener sets this back to null
     * after handling an event.
     */
    private static IAPBrokerListener brokerListener;

    /**
     * The factory builds the purchasable from the model, and the handler decides whether and how
     * the storefront opens.
     */
    public static void openStoreFrontWithModel(StoreFrontViewHandlerI handler, APModel modelItem) {
        PurchasableI purchasableItem = PurchasableFactory.getPurchaseableItem(modelItem);
        handler.openStoreFront(purchasableItem);
    }


    public static void openStoreFrontWithPlayable(StoreFrontViewHandlerI handler, Playable modelItem) {
        PurchasableI purchasableItem = PurchasableFactory.getPurchaseableItem(modelItem);
        handler.openStoreFront(purchasableItem);
    }


    /**
     * When the context implements APBaseActivityStoreFrontI, the new no-result handler is given to
     * the activity before the storefront opens; the item is built by the factory from no model.
     */
    public static void openStoreFrontForSubscription(Context context) {
        StoreFrontViewHandlerI handler = new StoreFrontNoResultHandler(context);
        if(context instanceof APBaseActivityStoreFrontI){
            APBaseActivityStoreFrontI activity =  (APBaseActivityStoreFrontI)context;
            activity.onUpdateStoreFrontViewHandler(handler);
        }
        PurchasableI purchasableItem = PurchasableFactory.getPurchaseableItem(null);
        handler.openStoreFront(purchasableItem);
    }


    public static Intent resultDataIntent(Serializable dataItem) {
        Intent resultIntent = new Intent();

        // Create Bundle
        Bundle results = new Bundle();

        // A null dataItem is stored as a null value under the key.
        results.putSerializable(RESULT_PARAMS, dataItem);

        // Set Bundle as result values
        resultIntent.putExtras(results);

        return resultIntent;
    }

    // Broker notification types the storefront reports on
    public static void registerPurchaseListeners(IAPBrokerListener listener) {

        APMessageBroker.getInstance().addListener(268435460, listener);
        APMessageBroker.getInstance().addListener(268435461, listener);

        APMessageBroker.getInstance().addListener(268435462, listener);
        APMessageBroker.getInstance().addListener(268435463, listener);
        APMessageBroker.getInstance().addListener(268435464, listener);
        APMessageBroker.getInstance().addListener(268435739, listener);

    }

    /**
     * Must list the same six types as registerPurchaseListeners, or the listener stays subscribed
     * to any type left out here.
     */
    public static void removePurchaseListeners(IAPBrokerListener listener) {
        APMessageBroker.getInstance().removeListener(268435460, listener);
        APMessageBroker.getInstance().removeListener(268435461, listener);
        APMessageBroker.getInstance().removeListener(268435462, listener);
        APMessageBroker.getInstance().removeListener(268435463, listener);
        APMessageBroker.getInstance().removeListener(268435464, listener);
        APMessageBroker.getInstance().removeListener(268435739, listener);

    }


    /**
     * Fills %lang% and %region% with the default locale's language and country in lower case; for
     * example "/help/%lang%-%region%" under locale en_US becomes "/help/en-us". A locale with no
     * country gives an empty region. The url must not be null, since contains is called on it.
     */
    public static String replaceLanguageAndRegion(String url) {

        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale current = Locale.getDefault();
            String language = current.getLanguage().toLowerCase();
            String region = current.getCountry().toLowerCase();
            url = url.replace("%lang%", language).replace("%region%", region);
        }
        return url;
    }

    /**
     * Calling equals on the constant makes a null item type give false instead of an exception;
     * the purchase itself must not be null.
     */
    public static boolean isARS(Purchase purchase){

        return PURCHESE_ARS_TYPE.equals(purchase.getItemType());

    }

    /**
     * Each constant's name() is sent as the Action value in onclickedAnalytics, so renaming a
     * constant changes the logged value.
     */
    public enum StoreFrontAnalyticsAction {
        RedeemVoucher,
        Purchase,
        Authorization,
        RestorePurchase,
        Cancel,
        None
    }


    /**
     * Logs two events per tap: "Tap Storefront Button" with the button name, then "View
     * Storefront" with the action and the same name as its trigger.
     */
    public static void onclickedAnalytics(StoreFrontAnalyticsAction clickedItemType, String itemName) {
        Map<String, String> analyticsParams = new HashMap<String, String>();
        analyticsParams.put("Button Name", itemName);
        AnalyticsAgentUtil.logEvent("Tap Storefront Button", analyticsParams);

        // Cleared so the second event carries only Action and Trigger, not the Button Name entry
        // of the first.
        analyticsParams.clear();
        analyticsParams.put("Action", clickedItemType.name());
        analyticsParams.put("Trigger", itemName);
        AnalyticsAgentUtil.logEvent("View Storefront", analyticsParams);

        APLogger.info(logTag, "onclickedAnalytics: clickedItemType= " + clickedItemType.name() + (", itemName= " + itemName));
    }


    public static void onStoreFrontCreatedAnalytics(PurchasableI purchasableItem) {
        Map<String, String> analyticsParams = new HashMap<String, String>();
        // purchasableItem must not be null; its own analytics text becomes the Trigger value.
        analyticsParams.put("Trigger", purchasableItem.getItemContentAnalytics());

        AnalyticsAgentUtil.logEvent("View Storefront", analyticsParams);
    }

    /**
     * Outcome callbacks for openStoreFront; one launch delivers at most one of them, and
     * redeem-window-closed or unbranched types deliver none.
     */
    public interface APStorefrontListener{
        public void onSuccess();
        public void onError();
        public void onCanceled();
    }


    /**
     * Opens the storefront with no specific item to purchase.
     */
    public static void openStoreFront(final Activity activity,APStorefrontListener storefrontListener){
        openStoreFront(activity, null, storefrontListener);
    }


    /**
     * Replaces the static listener, registers it, then builds the item and launches
     * APStoreFrontActivity. The activity is held weakly, so the listener, which the static field
     * keeps reachable, does not keep the activity alive.
     */
    public static void openStoreFront(final Activity activity,Object itemToPurchase,
                                      final APStorefrontListener storefrontListener){

        final WeakReference<Activity> activityRef =  new WeakReference<>(activity);
        brokerListener = new IAPBrokerListener() {
            @Override
            public void onBrokerEventOccurred(Integer actionType, Object item) {

                String className = getClass().getSimpleName();
                // The redeem-window-closed event is only logged and triggers no callback.
                if(actionType == 268435460){
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");

                }else if(actionType == 268435461 ||
                        actionType == 268435739){
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
                    // relaunch
                    Activity activityIn = activityRef.get();
                    // Type 268435739 takes this same branch. The caller is relaunched by starting
                    // its own intent with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above
                    // it in the task; if the activity has been collected, neither the relaunch nor
                    // onSuccess happens.
                    if(activityIn != null){

                        Intent i = activityIn.getIntent();
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityIn.startActivity(i);

                        if(storefrontListener != null){
                            storefrontListener.onSuccess();
                        }
                    }

                }else if (actionType == 268435463) {
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");

                    if(storefrontListener != null){
                        storefrontListener.onCanceled();
                    }

                }else if(actionType == 268435464){
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
                    if(storefrontListener != null){
                        storefrontListener.onError();
                    }
                }

                // Reached for any of the six types, including 268435462, which has no branch
                // above, so the listener acts on a single event.
                removePurchaseListeners(brokerListener);
                brokerListener = null;
            }
        };

        // Registered before the launch so no event the storefront raises is missed.
        registerPurchaseListeners(brokerListener);

        PurchasableI purchasableItem = PurchasableFactory.getPurchaseableItem(itemToPurchase);
        // The parameter still holds the activity strongly here, so get() returns the caller's
        // activity.
        APStoreFrontActivity.launchStoreFrontActivity(activityRef.get() , purchasableItem, true, false);

    }
}
