/*
 * Handles program-reminder alarms by passing each received alarm intent to ProgramReminderUtil,
 * which creates a notification; this handler supplies no target intent of its own.
 */
package com.calletro.genericapp.configuration;

import android.content.Context;
import android.content.Intent;

import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.util.epg.ProgramReminderHandlerI;

public class ProgramReminderHandler implements ProgramReminderHandlerI {

    @Override
    public Intent getReminderNotificationTargetIntent(Context context) {
        return null;
    }

    @Override
    public void onAlarmReceived(Context context, Intent intent) {

        ProgramReminderUtil.createNewNotification(context, intent);
    }
}
