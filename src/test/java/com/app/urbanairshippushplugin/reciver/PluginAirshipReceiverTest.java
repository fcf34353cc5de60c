/*
 * Sends an opened-notification broadcast to the app's own package, runs the main looper, and then
 * checks two effects. One is an analytics log line under the tag AnalyticsAgentUtil that names the
 * send id and the provider. The other is a started activity whose data is the push's deep link and
 * which resolves to GenericIntroActivity.
 */
package com.app.urbanairshippushplugin.reciver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening an Urban Airship notification logs the tap and opens the app's intro with the
 * push's deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginAirshipReceiverTest {

    @After
    public void tearDown() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void openedNotificationLogsTheTapAndStartsTheIntro() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Kick-off in 5 minutes");
        push.putString(PushMessage.EXTRA_TITLE, "Live");
        push.putString(PushMessage.EXTRA_SEND_ID, "send-5");
        // The actions JSON holds the deep link under the "^d" key, and the test expects that value
        // as the started intent's data string.
        push.putString(PushMessage.EXTRA_ACTIONS, "{\"^d\":\"calletro://open?item=7\"}");

        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE, push)
                .putExtra(AirshipReceiver.EXTRA_NOTIFICATION_ID, 3));
        // Robolectric delivers the broadcast only while the main looper runs, so this idle is
        // needed before the logs or started activities are read.
        shadowOf(Looper.getMainLooper()).idle();

        boolean tapLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgentUtil")) {
            // With |= the flag stays true once any item matches, and all three parts must appear
            // in that same message.
            tapLogged |= item.msg.startsWith("EVENT Tap Notification")
                    && item.msg.contains("Notification ID=send-5") && item.msg.contains("Provider=Urban Airship");
        }
        assertTrue("the tap was not logged", tapLogged);
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals("calletro://open?item=7", intro.getDataString());
        // The check compares activityInfo.targetActivity, which is set only for an activity alias,
        // so the intent must resolve through an alias that targets GenericIntroActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(intro, 0);
        assertEquals(GenericIntroActivity.class.getName(), target.activityInfo.targetActivity);
    }
}
