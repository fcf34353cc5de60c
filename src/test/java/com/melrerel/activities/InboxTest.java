/*
 * Checks the inbox screens against messages the PushSdk's push server holds for the registered
 * device. The list loads in the background, so the test polls with PushSdk.waitFor; opening a
 * message must send its id back as read and load its page. A second part stops the server and
 * checks that a message then loads no page.
 */
package com.melrerel.activities;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.calletro.genericapp.AppStarter;
import com.melrerel.Melrerel;
import com.melrerel.PushSdk;
import com.melrerel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox shows the server's messages, and opening one marks it read.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        // The inbox is tied to the registered device, so registration must finish before messages
        // are asked for.
        sdk.register();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        // Reset after the SDK stops so the next test's screens start from a fresh tag id.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void threeServerMessagesGiveThreeRowsAndOpeningOneLeavesTwoUnread() throws Exception {
        sdk.standIns.push.addInboxMessage("First", "one");
        // The id the server gave this message is what the inbox must pass on and mark read.
        long second = sdk.standIns.push.addInboxMessage("Second", "two");
        sdk.standIns.push.addInboxMessage("Third", "three");

        Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
        ListView list = inbox.findViewById(R.id.melrerel_default_inbox_list);
        // waitFor runs the main looper while the background load finishes, for at most 10 s.
        assertTrue(PushSdk.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals(3, Melrerel.countUnreadMessages());

        // clickFirstItemContainingText only searches child views, so the adapter's rows must be
        // made into views first.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("Second");
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(second, open.getLongExtra("messageId", 0));
        InboxMessage message = Robolectric.buildActivity(InboxMessage.class, open).setup().get();
        // the message screen waits for the inbox update before it opens the message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Marking read goes to the server in the background, so this polls too.
        assertTrue(PushSdk.waitFor(() -> Melrerel.countUnreadMessages() == 2));
        // The device's read array holds exactly the opened message's id as its first entry.
        assertEquals(second, sdk.standIns.push.getDevice(sdk.deviceKey()).getAsJsonArray("read").get(0).getAsLong());
        WebView page = message.findViewById(R.id.melrerel_default_inbox_message_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/melrerel/inbox/" + second));

        // while the server cannot be reached a message is not loaded
        sdk.standIns.server.stop();
        // The list still shows Third, as it was loaded before the server stopped.
        shadowOf(list).clickFirstItemContainingText("Third");
        InboxMessage unreachable = Robolectric.buildActivity(InboxMessage.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A condition that never holds turns waitFor into a plain 3 s wait with the looper
        // running, giving a failed load its time.
        PushSdk.waitFor(() -> false, 3000);
        assertNull(shadowOf((WebView) unreachable.findViewById(R.id.melrerel_default_inbox_message_webview)).getLastLoadedUrl());
    }
}
