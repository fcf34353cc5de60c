/*
 * Robolectric tests that send GCM messages through the app's receiver into GCMIntentService and
 * then watch the posted notifications and the device's tags at the identity service. setUp starts
 * the push SDK, sets the default-activity property, registers the device to get its uuid, and
 * stores "feed-1" with tag "tag-1" as the selected feed of timeline-1. Pushes built by feedPush
 * carry that timeline id, so feed-1 matches the selection and feed-2 does not. receiveGcm
 * broadcasts the message, waits for the receiver to start a service, checks that it is the only
 * one, and runs it. The assertions poll with PushSdk.waitFor because the results show up only
 * after the service has run.
 */
package com.calletro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.AppData;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GCM message reaches GCMIntentService through the app's GCM receiver; a push of the
 * selected crossmates feed becomes a crossmates notification, one of a feed the user does not
 * follow only unregisters its tag at the identity service, and any other push is shown as the
 * push SDK's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingPushTest {

    private PushSdk sdk;
    /**
     * The device id at the identity service, used to look up the device's tags.
     */
    private String uuid;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        AppData.setProperty("melrerelDefaultActivity", GenericIntroActivity.class.getName());
        uuid = sdk.registerWithIdentityService();
        assertNotNull(uuid);
        APFeed selected = new APFeed();
        selected.setId("feed-1");
        selected.setName("Anna");
        selected.setTag("tag-1");
        // The selection is stored per timeline id; the handling of a feed push is decided by
        // whether its feed matches the selected feed of its timeline.
        FeedPersistentUtil.setSelectedFeed("timeline-1", selected);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void selectedFeedPushIsShownAsCrossmatesNotification() throws Exception {
        receiveGcm(feedPush("feed-1", "tag-1"));

        // The crossmates notification is posted under id 0; its content intent is the push's url
        // with type=crossmates appended, and it carries the selected feed's name as an extra.
        assertTrue(PushSdk.waitFor(() -> notification(0) != null));
        Intent open = shadowOf(notification(0).contentIntent).getSavedIntent();
        assertEquals("calletro://open?item=7&type=crossmates", open.getDataString());
        assertEquals("Anna", open.getStringExtra("Crossmates Character Name"));
    }

    @Test
    public void pushOfAnotherFeedOnlyUnregistersItsTag() throws Exception {
        // The device is given tag-2 first so that unregistering it can be seen; the wait ends once
        // the device has no tags, and no notification may be active.
        sdk.standIns.identity.getDevice(uuid).tags.add("tag-2");

        receiveGcm(feedPush("feed-2", "tag-2"));

        assertTrue(PushSdk.waitFor(() -> sdk.standIns.identity.getDevice(uuid).tags.isEmpty()));
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void plainPushReachesGcmIntentServiceAndShowsThePushSdkNotification() throws Exception {
        Bundle push = new Bundle();
        // The "p" value 42 becomes the id the notification is posted under, and "alert" becomes
        // its text.
        push.putString("p", "42");
        push.putString("alert", "Hi");

        receiveGcm(push);

        assertTrue(PushSdk.waitFor(() -> notification(42) != null));
        assertEquals("Hi", notification(42).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Only the feed id and tag vary; the timeline matches the one in setUp, and the url is the
     * base of the crossmates intent checked above.
     */
    private static Bundle feedPush(String feedId, String tag) {
        Bundle push = new Bundle();
        push.putString("event_id", "event-9");
        push.putString("feed_id", feedId);
        push.putString("feed_tag", tag);
        push.putString("timeline_id", "timeline-1");
        push.putString("url", "calletro://open?item=7");
        push.putString("alert", "New message");
        return push;
    }

    /**
     * Sends the GCM broadcast as Play services does and runs the service the app's GCM receiver
     * starts for it (the only service started).
     */
    private void receiveGcm(Bundle data) throws Exception {
        // The category and package are both the app's own, so the broadcast reaches the app's GCM
        // receiver; the data extras are merged onto the intent next to "from".
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(sdk.app.getPackageName())
                .setPackage(sdk.app.getPackageName())
                .putExtra("from", "123456789012")
                .putExtras(data);
        sdk.app.sendBroadcast(gcm);
        assertTrue(PushSdk.waitFor(() -> shadowOf(sdk.app).peekNextStartedService() != null));
        Intent started = shadowOf(sdk.app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // A second started service would fail the test, so the receiver must start exactly one.
        assertNull(shadowOf(sdk.app).getNextStartedService());
        // The service is run synchronously with the intent the receiver built.
        PushSdk.runService(GCMIntentService.class, started);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // Returns null until a notification with that id is posted, which is what the waitFor
        // predicates poll on.
        return shadowOf(notificationManager()).getNotification(id);
    }
}
