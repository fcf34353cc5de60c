package com.calletro.util.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calletro.util.APLogger;

/**
 * Native sharing through the system's share chooser.
 */
public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Opens the share chooser, titled dialogTitle, with the subject and body; with the image
     * when imageUri is given.
     */
    public static void share(Context context, String dialogTitle, String subject, String body, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(imageUri != null ? "image/*" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        Intent chooser = Intent.createChooser(intent, dialogTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            APLogger.error(TAG, "No app to share with", e);
        }
    }
}
