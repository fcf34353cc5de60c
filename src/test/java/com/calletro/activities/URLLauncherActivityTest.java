/*
 * One Robolectric test starts URLLauncherActivity with a support-mail request and checks what it
 * starts once created: an ACTION_SENDTO intent whose data carries the address and whose extras
 * carry the subject and body. It also checks that the activity is then finishing. After each test
 * the Glide tag id is reset through AppStarter.
 */
package com.calletro.activities;

import android.content.Intent;

import com.calletro.genericapp.AppStarter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The url launcher takes a support-mail request (type_string 1), opens a mail to the address
 * with the subject and body, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class URLLauncherActivityTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void supportMailRequestOpensAMailAndFinishes() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), URLLauncherActivity.class)
                .putExtra(URLLauncherActivity.TYPE_STRING, URLLauncherActivity.SUPPORT_MAIL)
                .putExtra(URLLauncherActivity.ADDRESS, "support@example.com")
                .putExtra(URLLauncherActivity.SUBJECT, "Help")
                .putExtra(URLLauncherActivity.BODY, "It does not play.");
        // Only create runs, which shows the activity starts the mail and finishes within onCreate.
        URLLauncherActivity launcher = Robolectric.buildActivity(URLLauncherActivity.class, request).create().get();

        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is the scheme-specific part of the mail intent's data Uri, the text after
        // the scheme and colon.
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It does not play.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(launcher.isFinishing());
    }
}
