/*
 * Runs a two-step flow with no screen of its own. onCreate opens a chooser to pick one image or
 * video. onActivityResult hands the picked uri to mailContent and then finishes in every case.
 * mailContent builds a send intent from the JSON options in the launch intent, with the content
 * attached.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects user generated content and mails it: the user picks a photo or a video, then a mail
 * with it attached opens, to the recipients and with the subject and body a web page asked for.
 * Has no screen of its own.
 */
public class UGCActivity extends Activity {

    private static final String TAG = UGCActivity.class.getSimpleName();
    private static final String OPTIONS_KEY = "ugc_options";
    private static final int REQUEST_PICK_MEDIA = 1;

    /**
     * Starts the flow; options is a JSON object with "recipients" (comma separated), "subject"
     * and "body".
     */
    public static void startUGCActivity(Context context, String options) {
        Intent intent = new Intent(context, UGCActivity.class);
        intent.putExtra(OPTIONS_KEY, options);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // The wildcard type together with EXTRA_MIME_TYPES lets the picker offer both images
            // and videos, which a single type string cannot name.
            pickIntent.setType("*/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(pickIntent, StringUtil.getTextFromKey("ugc_pick_media_title")), REQUEST_PICK_MEDIA);
            } catch (ActivityNotFoundException e) {
                APLogger.error(TAG, "No app to pick media with", e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_MEDIA && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mailContent(data.getData());
        }
        // Finishes on every result, including a cancel, another request code or no data, since
        // this activity has nothing to show.
        finish();
    }

    private void mailContent(Uri content) {
        JSONObject options;
        // Options that do not parse as JSON fall back to an empty object, whose optString gives
        // empty strings, so the mail still opens with the content attached but with empty
        // recipients, subject and body.
        try {
            options = new JSONObject(getIntent().getStringExtra(OPTIONS_KEY));
        } catch (JSONException e) {
            APLogger.error(TAG, "Bad UGC options: " + getIntent().getStringExtra(OPTIONS_KEY));
            options = new JSONObject();
        }

        // The resolver's type for the picked uri, else the wildcard, decides which apps the
        // chooser offers.
        String type = getContentResolver().getType(content);
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType(type != null ? type : "*/*");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, StringUtil.toArray(options.optString("recipients"), ","));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, options.optString("subject"));
        mailIntent.putExtra(Intent.EXTRA_TEXT, options.optString("body"));
        mailIntent.putExtra(Intent.EXTRA_STREAM, content);
        // The grant lets the receiving mail app read the picked content uri.
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(mailIntent, StringUtil.getTextFromKey("ugc_mail_title")));
        } catch (ActivityNotFoundException e) {
            APLogger.error(TAG, "No app to mail the content with", e);
        }
    }
}
