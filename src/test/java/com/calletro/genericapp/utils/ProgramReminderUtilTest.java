/*
 * Each test starts the EPG app and works with the reminder button of a schedule row, reading
 * alarms back from Robolectric's AlarmManager shadow. The first test opens tomorrow's page and
 * toggles the button on, off and on again. It then fires the alarm's PendingIntent and checks the
 * posted notification. The second test builds a single row for a finished program through
 * SchedulePageListAdapter directly. reminderAlarm picks out the alarm aimed at AlarmManagerUtil
 * from among any others that are scheduled.
 */
package com.calletro.genericapp.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calletro.genericapp.EpgApp;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SchedulePageListAdapter;
import com.calletro.model.APProgram;
import com.calletro.util.AlarmManagerUtil;
import com.calletro.util.DateUtil;
import com.calletro.util.serialization.SerializationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder button of a program in the EPG sets an alarm at its start and takes it off
 * again; the alarm goes to AlarmManagerUtil (the receiver of the manifest), which posts a
 * notification with the program's name. A program that is over gets no reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramReminderUtilTest {

    private EpgApp app;

    @Before
    public void startTheApp() throws Exception {
        app = EpgApp.start(false);
    }

    @After
    public void stopTheApp() throws Exception {
        app.stop();
    }

    @Test
    public void reminderOfAComingProgramAlarmsAtItsStartAndNotifiesItsName() throws Exception {
        // Day 1 is tomorrow, so its first visible program has not started yet.
        ListView tomorrow = app.openEpgDay(1);
        APProgram next = (APProgram) tomorrow.getItemAtPosition(tomorrow.getFirstVisiblePosition());
        assertEquals(DateUtil.ProgramState.FUTURE, DateUtil.getProgramState(next));
        // Child 0 is the view at the first visible position, so it matches the program read above.
        View button = tomorrow.getChildAt(0).findViewById(R.id.action_button);

        button.performClick();
        // The alarm is set for the program's start, parsed from the server date, in epoch
        // milliseconds.
        assertEquals(DateUtil.parseServerDate(next.getStarts_at()).getTime(), reminderAlarm().getTriggerAtMs());
        button.performClick();
        assertNull("removing the reminder left its alarm", reminderAlarm());

        // A third click sets the reminder again so that it can be fired.
        button.performClick();
        // Sending the PendingIntent delivers the alarm's broadcast without waiting for its time.
        reminderAlarm().operation.send();
        // 200 ms lets the receiver run and post its notification.
        app.starter.idleFor(200);
        NotificationManager notifications = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(next.getName() + " starts now", shadowOf(notification).getContentText().toString());
        // The reminder that was handled is cleared, so no alarm for AlarmManagerUtil remains.
        assertNull("the reminder that went off is still set", reminderAlarm());
    }

    @Test
    public void programThatIsOverHasNoReminderButton() throws Exception {
        // Its times are in 2020, so the program is over and not FUTURE.
        APProgram over = SerializationUtils.fromJson("{\"id\": \"p1\", \"name\": \"Morning News\", \"channel_id\": \"ch1\", \"is_live\": \"false\","
                + " \"starts_at\": \"2020/01/01 06:00:00 GMT\", \"ends_at\": \"2020/01/01 07:00:00 GMT\"}", APProgram.class);
        // The row is built by the adapter directly, with a plain ListView as parent, without
        // opening the EPG.
        View row = new SchedulePageListAdapter(app.main, Collections.singletonList(over)).getView(0, null, new ListView(app.main));

        View button = row.findViewById(R.id.action_button);
        assertEquals(View.INVISIBLE, button.getVisibility());
        // performClick returns false when no listener ran, so the invisible button does nothing.
        assertFalse(button.performClick());
        assertNull(reminderAlarm());
    }

    /** The alarm set for AlarmManagerUtil, or null. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        AlarmManager alarms = (AlarmManager) app.main.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The saved intent of each alarm's PendingIntent shows which component the alarm
            // targets.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no component are skipped instead of failing on null.
            if (intent.getComponent() != null && AlarmManagerUtil.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
