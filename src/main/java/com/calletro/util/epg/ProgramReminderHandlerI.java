package com.calletro.util.epg;

import android.content.Context;
import android.content.Intent;

/**
 * What the app does with program reminders.
 */
public interface ProgramReminderHandlerI {

    /**
     * The intent a reminder notification opens.
     */
    Intent getReminderNotificationTargetIntent(Context context);

    /**
     * Called when the alarm of a reminder goes off.
     */
    void onAlarmReceived(Context context, Intent intent);
}
