/*
 * Checks under Robolectric that the plug-in's CustomNotificationFactory puts a push's alert into
 * both the text and the big text of its notification. It also checks that the factory returns null
 * when a push has no alert or has a style that does not parse.
 */
package com.app.urbanairshippushplugin.factory;

import android.app.Notification;
import android.os.Bundle;

import com.calletro.genericapp.AppStarter;
import com.urbanairship.push.PushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The Airship plug-in's factory makes the notification of a push from its alert; a push
 * without alert, or with a style that is not JSON, gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomNotificationFactoryTest {

    private final CustomNotificationFactory factory = new CustomNotificationFactory(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        // Resets AppStarter's Glide tag id after each test, so no test starts with the value an
        // earlier one left.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void buildsTheNotificationFromTheAlert() {
        PushMessage message = push("Kick-off in 5 minutes", null);
        // The null sound asserted below depends on this "custom sound" extra being "silent".
        message.getPushBundle().putString("custom sound", "silent");

        // Takes the id from getNextId, as a caller of the factory would, rather than using a fixed
        // number.
        Notification notification = factory.createNotification(message, factory.getNextId(message));

        assertEquals("Kick-off in 5 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Kick-off in 5 minutes", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.sound);
    }

    @Test
    public void pushWithoutAlertOrWithBadStyleGetsNoNotification() {
        assertNull(factory.createNotification(push(null, null), 1));
        // "{big_picture" is unterminated JSON, and the test expects the whole notification to be
        // dropped, not just the style.
        assertNull(factory.createNotification(push("Kick-off", "{big_picture"), 1));
    }

    private static PushMessage push(String alert, String style) {
        Bundle bundle = new Bundle();
        // putString with a null value still stores the key, so the message carries an explicit
        // null alert or style.
        bundle.putString(PushMessage.EXTRA_ALERT, alert);
        bundle.putString(PushMessage.EXTRA_STYLE, style);
        return new PushMessage(bundle);
    }
}
