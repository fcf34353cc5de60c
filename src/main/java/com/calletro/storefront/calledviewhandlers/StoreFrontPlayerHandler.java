/*
 * Storefront view handler for content that should play after a purchase or redeem. Before
 * launching APStoreFrontActivity, it registers the PlayerPurchaseListener singleton on the broker.
 * On a purchase-success event that carries an item, that listener starts the player for the item's
 * model when the model is Playable, and it unregisters itself after any event.
 * handleActivityResult, for request code 2021, finishes the calling activity on the closed,
 * redeem-closed and error results, and shows a toast first on error.
 */
package com.calletro.storefront.calledviewhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calletro.R;
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.app.CustomApplication;
import com.calletro.model.APModel;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

/**
 * This class handle the case where the purchase should open the full screen player (e.g after redeem or purchase)
 */
public class StoreFrontPlayerHandler implements StoreFrontViewHandlerI {

    /**
     * May be any Context; the Activity-only steps below check its type first.
     */
    Context context;

    public StoreFrontPlayerHandler(Context context){
        this.context = context;
    }

    /**
     * One shared instance from getInstance, so registration and removal refer to the same object;
     * it logs and launches with the application context, not a handler's activity.
     */
    static public class PlayerPurchaseListener implements IAPBrokerListener{
        private final static PlayerPurchaseListener instance = new PlayerPurchaseListener();

        private PlayerPurchaseListener() {
        }

        public static PlayerPurchaseListener getInstance() {
            return instance;
        }

        @Override
        public void onBrokerEventOccurred(Integer actionType, Object item) {
            String className =CustomApplication.getAppContext().getClass().getSimpleName() ;
            if(actionType == 268435460){
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
            }else if(actionType == 268435461){
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");

                // A non-null item must be a PurchasableI or the cast fails; a null item skips the
                // player.
                if(item != null){
                    launchPlayer(CustomApplication.getAppContext(), ((PurchasableI) item).getPurchasableItem());
                }
            }else if (actionType == 268435463) {
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
            }else if(actionType == 268435464){
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
            }

            // Unregisters after any event, including types with no branch above, so one
            // registration serves one event.
            StoreFrontUtil.removePurchaseListeners(this);
        }

        /**
         * Launch player for purchasableItem if available
         */
        private  static void launchPlayer(final Context context,APModel purchasableItem){
            if(purchasableItem != null){
                // Models that are not Playable are ignored and nothing is launched.
                if(purchasableItem instanceof Playable){
                    Playable playable = (Playable)purchasableItem;
                    // launch player activity
                    VideoAdsUtil.launchPlayerActivity(context, playable);
                }
            }
        }
    }

    @Override
    public void openStoreFront(PurchasableI purchasableItem) {

        // Same gate as the default handler; when it fails, the purchase listener is not registered
        // either.
        if (purchasableItem != null && (purchasableItem.shouldOpenStoreFront())){
            if(context instanceof  APBaseActivityStoreFrontI){
                APBaseActivityStoreFrontI activity =  (APBaseActivityStoreFrontI )context;
                boolean isParentLockUnlocked = activity.getParentLockPassed();
                // register so the player opens once the purchase succeeds
                StoreFrontUtil.registerPurchaseListeners(PlayerPurchaseListener.getInstance());

                // The third argument is true when the parent lock has not been passed.
                APStoreFrontActivity.launchStoreFrontActivity(context, purchasableItem, !isParentLockUnlocked);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        // storefront request code
        if(requestCode == 2021){
            // Any result under 2021 counts as handled, including codes with no branch below.
            handled = true;
            String className = context.getClass().getSimpleName();
            if (resultCode == 268435460) {
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");

                finishActivity();

            } else if (resultCode == 268435461) {
                // Purchase success only logs and keeps the activity; the player is started by
                // PlayerPurchaseListener from the broker event instead.
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
            } else if (resultCode == 268435463) {
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
                finishActivity();

            } else if(resultCode == 268435464){
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
                // Shown before finishing, since showErrorToast skips an activity that is already
                // finishing.
                showErrorToast("Error in the Storefront");
                finishActivity();
            }
        }

        return handled;
    }

    private void finishActivity(){
        // Checks the type instead of casting, so a non-Activity context is left alone.
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            // Skipped when already finishing, so finish and the exit animation are not applied
            // twice.
            if(!activity.isFinishing()){
                activity.finish();
                activity.overridePendingTransition(R.anim.nothing, R.anim.dock_right_exit);
            }
        }
    }

    private void showErrorToast(String msg){
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Toast.makeText(((Activity) context), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
