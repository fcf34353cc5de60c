/*
 * Checks the notifications a registered PushSdk posts when a push bundle reaches the app's receive
 * service through receivePush. The p value becomes the notification id, so each test reads its
 * notification back by that number. The posted content view is inflated with apply to read the
 * texts and backgrounds the SDK's own layout was given.
 */
package com.melrerel.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calletro.genericapp.AppStarter;
import com.melrerel.PushSdk;
import com.melrerel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push from the SDK's server posts a notification with its title and alert.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private PushSdk sdk;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        // Pushes are only handled for a registered device.
        sdk.register();
        notifications = (NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void pushWithTitleAndAlertPostsOneNotificationWithThem() throws Exception {
        Bundle push = new Bundle();
        // Besides p, alert and push_title, this key is sent as Play services would send it;
        // nothing checks it.
        push.putString("collapse_key", "do_not_collapse");
        // The id the notification is posted under, read back as 42 below.
        push.putString("p", "42");
        push.putString("alert", "Hi");
        push.putString("push_title", "T");

        sdk.receivePush(push);

        // The push must post exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification(42);
        // the SDK's own layout, filled with the push's texts
        View shown = notification.contentView.apply(sdk.app, new FrameLayout(sdk.app));
        assertEquals("T", ((TextView) shown.findViewById(R.id.melrerel_default_push_subject)).getText().toString());
        assertEquals("Hi", ((TextView) shown.findViewById(R.id.melrerel_default_push_message)).getText().toString());
    }

    @Test
    public void richPushBackgroundColourFillsItsImage() throws Exception {
        Bundle push = new Bundle();
        push.putString("p", "43");
        push.putString("alert", "Hi");
        push.putString("apx_rp", "{\"background\": \"#ff0000\"}");

        sdk.receivePush(push);

        // apply inflates the remote view in a parent, giving real views whose backgrounds can be
        // read.
        View shown = shadowOf(notifications).getNotification(43).contentView.apply(sdk.app, new FrameLayout(sdk.app));
        View image = shown.findViewById(R.id.melrerel_default_push_image);
        // The rich push's background #ff0000 becomes a ColorDrawable of Color.RED on the image.
        assertEquals(Color.RED, ((ColorDrawable) image.getBackground()).getColor());
    }

    @Test
    public void emptyPushPostsNothing() throws Exception {
        // receivePush still adds the from extra, so only the message keys are missing.
        sdk.receivePush(new Bundle());

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
