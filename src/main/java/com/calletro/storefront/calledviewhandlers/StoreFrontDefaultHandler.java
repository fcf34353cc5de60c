/*
 * Default storefront view handler. It launches APStoreFrontActivity for an item that should open
 * the storefront, then reacts to results under request code 2021 by finishing the calling
 * activity, restarting it or only logging, depending on the result code. The context must be the
 * Activity that receives the result, because handleActivityResult casts it.
 */
package com.calletro.storefront.calledviewhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calletro.R;
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

public class StoreFrontDefaultHandler implements StoreFrontViewHandlerI {
    Context context;

    public StoreFrontDefaultHandler(Context context){
        this.context = context;
    }

    @Override
    public void openStoreFront(PurchasableI purchasableItem) {

        // Nothing opens for a null item, for an item that declines, or for a context not
        // implementing APBaseActivityStoreFrontI.
        if (purchasableItem != null && (purchasableItem.shouldOpenStoreFront())){
            if(context instanceof  APBaseActivityStoreFrontI){
                APBaseActivityStoreFrontI activity =  (APBaseActivityStoreFrontI )context;
                boolean isParentLockUnlocked = activity.getParentLockPassed();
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
            String className = context.getClass().getSimpleName();
            // Finishes and then restarts the same activity from its own intent, reloading it after
            // the redeem window closes.
            if (resultCode == 268435460) {
                // relaunch
                finishActivity((Activity)context);
                ((Activity)context).startActivity(((Activity)context).getIntent());
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
                handled = true;
            } else if (resultCode == 268435461) {
                // Purchase success only logs; the activity stays open.
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
                handled = true;
            } else if (resultCode == 268435463) {
                finishActivity((Activity)context);
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
                handled = true;

            } else if(resultCode == 268435464){
                finishActivity((Activity)context);
                APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
            }
            // Set for every result under 2021, so error and unmatched codes also report handled.
            handled = true;
        }
        return handled;
    }

    private void finishActivity(Activity activity) {
        // Skipped when already finishing, so finish and the exit animation are not applied twice.
        if(!activity.isFinishing()){
            activity.finish();
            activity.overridePendingTransition(R.anim.nothing, R.anim.dock_right_exit);
        }
    }
}
