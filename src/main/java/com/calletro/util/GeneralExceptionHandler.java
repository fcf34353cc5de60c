package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Handles an exception that stops a screen from loading: logs it and tells the user in a dialog
 * that closes the screen.
 */
public class GeneralExceptionHandler {

    private static final String TAG = GeneralExceptionHandler.class.getSimpleName();

    /**
     * Logs the exception; on an activity that is still running, shows the load error dialog,
     * whose button finishes the activity.
     */
    public static void handleException(Context context, Exception e) {
        APLogger.error(TAG, "Loading failed: " + (e != null ? e.getMessage() : null), e);
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(StringUtil.getTextFromKey("general_error_title"))
                        .setMessage(StringUtil.getTextFromKey("general_error_message"))
                        .setCancelable(false)
                        .setPositiveButton(StringUtil.getTextFromKey("general_error_button"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }
}
