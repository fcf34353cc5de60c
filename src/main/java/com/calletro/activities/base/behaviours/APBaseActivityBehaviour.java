package com.calletro.activities.base.behaviours;

import android.app.Activity;
import android.content.Intent;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.util.APLogger;

/**
 * Activity result handling shared by the base activities.
 */
public class APBaseActivityBehaviour {

    private static final String TAG = APBaseActivityBehaviour.class.getSimpleName();

    /**
     * Request code of the parent lock flow (see APParentLockControllerImp).
     */
    public static final int PARENT_LOCK_REQUEST_CODE = 3002;

    /**
     * Handles an activity result for the given activity. A parent lock flow that ended with
     * RESULT_OK marks the lock as passed in an activity that opens the store front.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == PARENT_LOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && activity instanceof APBaseActivityStoreFrontI) {
            APLogger.debug(TAG, "Parent lock passed in " + activity.getClass().getSimpleName());
            ((APBaseActivityStoreFrontI) activity).onParentLockPassed();
        }
    }
}
