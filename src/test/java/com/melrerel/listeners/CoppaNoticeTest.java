/*
 * Robolectric test that sends the OnCoppaReciever broadcast with a screen class name and a privacy
 * link. It waits until the shadow NotificationManager holds one notification, then checks the
 * notice's title and that its small icon is the application's icon.
 */
package com.melrerel.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calletro.genericapp.AppStarter;
import com.melrerel.PushSdk;
import com.melrerel.activities.LandingPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A COPPA request posts the privacy notice as a plain notification with the app's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class CoppaNoticeTest {

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void coppaRequestPostsNoticeWithTheAppIcon() throws Exception {
        NotificationManager notifications = (NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE);

        sdk.app.sendBroadcast(new Intent(sdk.app, OnCoppaReciever.class)
                .putExtra("coppa_screen", LandingPage.class.getName())
                .putExtra("coppa_link", "http://example.org/privacy"));

        // Waits for exactly one posted notification, so index 0 below is the notice itself.
        assertTrue(PushSdk.waitFor(() -> shadowOf(notifications).size() == 1));
        Notification notice = shadowOf(notifications).getNotification(0);
        assertEquals("CoPPA Alert", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a notification without a small icon is refused by Android since 6.0
        assertEquals(sdk.app.getApplicationInfo().icon, notice.getSmallIcon().getResId());
    }
}
