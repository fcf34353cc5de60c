/*
 * Sends a support email, then closes. The mail is built either from a URL-scheme URI whose action
 * is Support, or from intent extras when the type extra is SUPPORT_MAIL. The activity shows no
 * screen of its own: onCreate handles the launching intent and finishes at once.
 */
package com.calletro.activities;

import android.content.Intent;
import android.os.Bundle;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;

public class URLLauncherActivity extends APBaseActivity {

    public static final String ADDRESS = "address";
    public static final String TYPE_STRING = "type_string";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    /**
     * Only value of the TYPE_STRING extra that handleIntent acts on; 0 is reserved for "no extra",
     * which routes to URI parsing instead.
     */
    public static final int SUPPORT_MAIL = 1;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        // Finishing right after handling keeps this activity off the back stack.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Unlike onCreate, a redelivered intent is handled without finishing.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra reads as 0, so a plain URL-scheme launch falls into the URI branch.
        int intentId = intent.getIntExtra(TYPE_STRING, 0);

        if (intentId == 0) {
            UrlSchemeUtil.UrlScheme data = UrlSchemeUtil.parseData(intent.getData());

            if (UrlSchemeUtil.UrlScheme.Action.Support.equals(data.action)) {
                sendSupportMail(data);
            }
        } else {

            // Nonzero ids other than SUPPORT_MAIL fall through and do nothing.
            switch (intentId) {
                case SUPPORT_MAIL:
                    sendMailFromIntent(intent);
                    break;
            }

        }

    }

    private void sendMailFromIntent(Intent intent) {

        String address = intent.getStringExtra(ADDRESS);
        String subject = intent.getStringExtra(SUBJECT);
        String body = intent.getStringExtra(BODY);

        OSUtil.launchSupportMail(this, address, subject, body);
    }

    private void sendSupportMail(UrlSchemeUtil.UrlScheme data) {
        // The subject is three localized parts and the app version joined by single spaces, e.g.
        // parts "A", "B", "C" and version 2.1 give "A B C 2.1".
        OSUtil.launchSupportMail(
                this,
                data.recipient,
                StringUtil.getTextFromKey("suppurt_subject_1") + " " + StringUtil.getTextFromKey("suppurt_subject_2") + " " + StringUtil.getTextFromKey("suppurt_subject_3") + " " + OSUtil.getAppVersion(this),
                StringUtil.getTextFromKey("support_mail_body"));
    }
}
