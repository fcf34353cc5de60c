package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Gate of the parent lock: opens the verification flow before locked content and handles the
 * flow's result.
 */
public interface APParentLockControllerI {

    /**
     * Opens the verification flow when a parent lock plugin is configured.
     *
     * @param triggerExtra what the lock was opened for; given back in the result as "Trigger"
     */
    void openParentLockIfNeeded(Activity activity, Fragment fragment, String triggerExtra);

    /**
     * Handles the result of the verification flow. Returns true when the result was the flow's.
     */
    boolean handleActivityResult(Activity activity, int resultCode, Intent data, int requestCode);
}
