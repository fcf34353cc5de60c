package com.calletro.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calletro.util.StringUtil;

/**
 * The system share chooser for what the player shares.
 */
public class ShareDialog {

    /**
     * Shares the link of a captured video moment under the video's name. With an image uri the
     * captured frame goes along as an attachment.
     */
    public static void showCaptureVideoShareDialog(Activity activity, String link, String title, Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (!StringUtil.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }
}
