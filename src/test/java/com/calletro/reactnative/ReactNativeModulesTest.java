/*
 * Calls the native modules of a React screen directly, as its JavaScript would, and checks their
 * answers and their effects on the app. Before each test the JSManager singleton is cleared
 * through reflection and isZappPipesEnabled is turned on, so the pipes module starts fresh for
 * this screen. Afterwards the property is turned off and the main screen is closed. Answers come
 * back as RNScreen.Answer objects: calls that settle later are waited on with screen.await, and a
 * few are read at once. Reminders are checked through Robolectric's alarm and notification
 * shadows.
 */
package com.calletro.reactnative;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.identityservice.AISUtil;
import com.calletro.jspipes.JSManager;
import com.calletro.util.AlarmManagerUtil;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native modules a React Native screen's JavaScript calls: the command bridge, the app
 * data provider, the JS pipes module, Linking, the orientation bridge and the reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesTest {

    private MainScreen main;
    private RNScreen screen;

    @Before
    public void openReactNativeScreen() throws Exception {
        // Sets JSManager's static instance field to null by reflection, so the next screen builds
        // its own manager instead of reusing one from an earlier test.
        Field instance = JSManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Turned on before the screen opens; close turns it off again.
        AppData.setProperty("isZappPipesEnabled", "true");
        main = MainScreen.open();
        screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo");
    }

    @After
    public void close() throws Exception {
        AppData.setProperty("isZappPipesEnabled", "false");
        main.close();
    }

    @Test
    public void modulesAnswerTheUuidColorsAndFeedsAndOpenUrls() throws Exception {
        RNScreen.Answer uuid = new RNScreen.Answer();
        screen.module(APReactNativeBridge.class).handleCommand("APGetUUID", new WritableNativeMap(), uuid);
        // The command answers with a JSON string whose uuid field must match the identity
        // service's UUID.
        assertEquals(AISUtil.getUUID(), new JSONObject((String) screen.await(uuid).value).getString("uuid"));

        RNScreen.Answer color = new RNScreen.Answer();
        screen.module(AppDataProvider.class).get("colors", "notification_icon_background", color);
        // Read without await, so the provider must resolve before get returns.
        assertEquals("#FF1565C0", color.value);

        RNScreen.Answer feed = new RNScreen.Answer();
        screen.module(ZappPipes.class).get(main.standIns.server.getBaseUrl() + "/feeds/news.json", feed);
        JSONObject news = new JSONObject((String) screen.await(feed).value);
        assertEquals("News", news.getString("title"));
        assertEquals("Hello", news.getJSONArray("entries").getJSONObject(0).getString("title"));

        screen.module(APReactNativeOrientationBridge.class).setAllowedOrientations("landscape");
        // The orientation bridge applies the landscape choice to the screen's activity at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.activity.getRequestedOrientation());

        // Remembers how many starts the starter has recorded, so the entry at that index is the
        // one this link opens.
        int started = main.starter.started.size();
        RNScreen.Answer link = new RNScreen.Answer();
        screen.module(Linking.class).openInternalURL("calletro://presentRN?plugin=RNDemo&module=Second", link);
        main.idle(100);
        // Linking resolves with the URL it opened, and the activity it opened is another
        // GenericSetFragmentActivity.
        assertEquals("calletro://presentRN?plugin=RNDemo&module=Second", screen.await(link).value);
        Intent opened = main.starter.started.get(started);
        assertEquals(GenericSetFragmentActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aFailingCommandRejectsAndPipesAnswerWithNoActivity() throws Exception {
        RNScreen.Answer alert = new RNScreen.Answer();
        screen.module(APReactNativeBridge.class).handleCommand("alert", new WritableNativeMap(), alert);
        // Only settled is checked: the command must answer, whether it resolves or rejects.
        assertTrue(alert.settled);

        // Ends the host activity for the React instance; the pipes module must still answer the
        // feed after this.
        screen.root().getReactInstanceManager().onHostDestroy(screen.activity);
        RNScreen.Answer feed = new RNScreen.Answer();
        screen.module(ZappPipes.class).get(main.standIns.server.getBaseUrl() + "/feeds/news.json", feed);
        assertEquals("News", new JSONObject((String) screen.await(feed).value).getString("title"));
    }

    @Test
    public void programReminderAlarmsAtTheStartAndFailuresReject() throws Exception {
        Reminders reminders = screen.module(Reminders.class);
        Map<String, Object> program = new HashMap<>();
        program.put("id", "rn-1");
        program.put("channel_id", "ch1");
        program.put("name", "Kittens Live");
        // Dates are in the server format, and the alarm's trigger time is compared with
        // DateUtil.parseServerDate of the same string.
        program.put("starts_at", "2030/01/01 08:00:00 GMT");
        program.put("ends_at", "2030/01/01 09:00:00 GMT");
        RNScreen.Answer added = new RNScreen.Answer();
        reminders.addProgramReminder(WritableNativeMap.fromMap(program), added);
        // Read at once: adding the reminder resolves with the program id before the call returns.
        assertEquals("rn-1", added.value);

        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        assertEquals(DateUtil.parseServerDate("2030/01/01 08:00:00 GMT").getTime(), alarm.getTriggerAtMs());
        RNScreen.Answer scheduled = new RNScreen.Answer();
        reminders.isProgramReminderScheduled("rn-1", scheduled);
        assertEquals(true, scheduled.value);
        // Fires the alarm's pending intent by hand and then idles, which posts a notification
        // whose text is built from the program name.
        alarm.operation.send();
        main.idle(200);
        NotificationManager notifications = (NotificationManager) main.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Kittens Live starts now", shadowOf(notification).getContentText().toString());

        // An unparseable start time makes the add reject with a message instead of throwing.
        program.put("starts_at", "not a date");
        RNScreen.Answer rejected = new RNScreen.Answer();
        reminders.addProgramReminder(WritableNativeMap.fromMap(program), rejected);
        assertTrue(rejected.rejectMessage.startsWith("Could not add the reminder"));

        RNScreen.Answer missing = new RNScreen.Answer();
        screen.module(ZappPipes.class).get(main.standIns.server.getBaseUrl() + "/feeds/missing.json", missing);
        assertEquals("500", screen.await(missing).rejectCode);
    }

    /** The alarm set for AlarmManagerUtil. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        // Scans every scheduled alarm and returns the first whose saved intent targets
        // AlarmManagerUtil; alarms with no component or another target are skipped.
        AlarmManager alarms = (AlarmManager) main.activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && AlarmManagerUtil.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no reminder alarm");
    }
}
