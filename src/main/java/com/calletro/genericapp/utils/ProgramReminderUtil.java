/*
 * Schedules, cancels and reports per-program reminders, then turns a fired reminder into a system
 * notification. A program's image holder is serialized to JSON and registered with
 * AlarmManagerUtil under its image id at the program's parsed start time. When the alarm fires,
 * createNewNotification rebuilds the holder from that JSON and posts a notification that opens a
 * live channel URI, a show screen or the app's launch screen. Whether a reminder is set is read
 * from AlarmManagerUtil by image id each time it is needed; this class keeps no state of its own.
 */
package com.calletro.genericapp.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AlarmManagerUtil;
import com.calletro.util.DateUtil;
import com.calletro.util.NotificationUtils;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.CustomTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for program reminders
 */

public class ProgramReminderUtil {

  /**
   * The start time comes from the "cell program start" extension. The whole holder is stored as
   * JSON so that createNewNotification can rebuild its title, show and channel extensions when the
   * alarm fires.
   */
  public static void createReminderForProgram(Context context, final ImageLoader.ImageHolder programImageHolder) {
    String imageId = programImageHolder.getImageId();
    final String start_time = programImageHolder.getExtension("cell program start");
    long timeInLong = getProgramTimeAsLong(start_time);
    // A negative value means the start time could not be parsed, so neither an alarm nor a toast
    // is created. A date before the epoch also gives a negative value and is skipped the same way.
    if (timeInLong < 0) {
      return;
    }

    String programJson = SerializationUtils.toJson(programImageHolder);
    // The image id is the key used later to look up, remove and notify for this reminder.
    AlarmManagerUtil.addProgramToReminder(context, imageId, programJson, timeInLong);

    // indicates to the user that an alarm was created for this program.
    showReminderToast(context, true);
  }

  /**
   * The "removed" toast is shown whether or not an alarm existed for this image id.
   */
  public static void removeReminderForProgram(Context context, final ImageLoader.ImageHolder programImageHolder) {
    String imageId = programImageHolder.getImageId();
    AlarmManagerUtil.removeIfExistsInReminder(context, imageId);

    // indicates to the user that an alarm was removed for this program.
    showReminderToast(context, false);
  }

  /**
   * Uses the application context, so it can be called from code that has no Activity.
   */
  public static boolean isReminderSetForProgram(final ImageLoader.ImageHolder programImageHolder) {
    String imageId = programImageHolder.getImageId();
    return AlarmManagerUtil.isAlarmSet(CustomApplication.getAppContext(), imageId);
  }

  /**
   * The context must be an Activity, because it is cast to look up the toast's root view. All
   * layout, view and drawable ids are resolved by name through OSUtil.
   */
  public static void showReminderToast(Context context, boolean isOn) {
    int layoutId = OSUtil.getLayoutResourceIdentifier("program_reminder_toast_layout");
    int rootId = OSUtil.getResourceId("program_reminder_toast_root");
    View v = OSUtil.getLayoutInflater(context).inflate(layoutId, (ViewGroup) ((Activity) context).findViewById(rootId));
    ImageView image = (ImageView) v.findViewById(OSUtil.getResourceId("program_reminder_toast_image"));
    CustomTextView text = (CustomTextView) v.findViewById(OSUtil.getResourceId("program_reminder_toast_title"));

    if (isOn) {
      image.setImageDrawable(context.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("program_reminder_on")));
      text.setTextFromKey("program_reminder_added");
    } else {
      image.setImageDrawable(context.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("program_reminder_off")));
      text.setTextFromKey("program_reminder_removed");
    }

    // A custom-view toast, centred vertically, shows the on or off icon and text chosen above.
    Toast toast = new Toast(context);
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);

    toast.setView(v);
    toast.show();
  }

  /**
   * Click listener for the reminder button: toggles the program's reminder, updates the button image
   * and logs an analytics event.
   *
   * @param cellClick whether the click came from a cell, in which case the image to update is looked up
   *                  inside the clicked view instead of being the clicked view itself.
   */
  public static View.OnClickListener getReminderButtonClickListener(final Context context,
                                                                    final ImageLoader.ImageHolder programImageHolder,
                                                                    final OnReminderSetListener onReminderSetListener,
                                                                    final boolean cellClick, final GenericAppConstants.ReminderScreenType screenType) {

    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // used in calculating our analytics event
        Map<String, String> analyticsMap = new HashMap<>();

        // The state read before the change decides the direction of the toggle. The optional
        // listener is told the new state before the alarm is actually added or removed.
        if (isReminderSetForProgram(programImageHolder)) {
          // remove the reminder
          if (onReminderSetListener != null) {
            onReminderSetListener.onClicked(false);
          }

          ProgramReminderUtil.removeReminderForProgram(context, programImageHolder);
          analyticsMap.put("New State", "OFF");
        } else {
          // turn on the reminder
          if (onReminderSetListener != null) {
            onReminderSetListener.onClicked(true);
          }

          ProgramReminderUtil.createReminderForProgram(context, programImageHolder);
          analyticsMap.put("New State", "ON");
        }

        // change the image
        int cellPlayImageId = OSUtil.getResourceId("program_item_play_button");
        // A click on a cell searches the clicked view for the play button image. Otherwise the
        // clicked view is assumed to be the ImageView itself.
        ImageView imageView = (ImageView) (cellClick ? view.findViewById(cellPlayImageId) : view);
        // This runs after the toggle, so the drawable is chosen from the new alarm state.
        imageView.setImageDrawable(getReminderStateImage(programImageHolder, screenType));

        // send reminder on/off analytics event
        String channelId = programImageHolder.getExtension("cell program channel id");
        analyticsMap.put("Program Name", programImageHolder.getTitle());
        analyticsMap.put("Channel Name", AdaptersUtil.getChannelName(channelId));
        // An empty or missing show name is logged as "N/A" so the analytics key is always present.
        if (StringUtil.isEmpty(programImageHolder.getExtension("cell show name"))) {
          analyticsMap.put("Show Name", "N/A");
        } else {
          analyticsMap.put("Show Name", programImageHolder.getExtension("cell show name"));
        }
        // The screen type's name records where the toggle happened.
        analyticsMap.put("Trigger", screenType.toString());
        AnalyticsAgentUtil.logEvent("Program: Personal Reminder Turned On/Off", analyticsMap);
      }
    };
  }

  /**
   * Get the appropriate icon to show state according to whether a reminder alarm exists for it.
   */
  public static Drawable getReminderStateImage(final ImageLoader.ImageHolder programImageHolder, GenericAppConstants.ReminderScreenType screenType) {
    // Stays null for any screen type outside the three handled cases, and callers then get a null
    // drawable.
    Drawable image = null;
    Context ctx = CustomApplication.getAppContext();
    boolean isAlarmList = isReminderSetForProgram(programImageHolder);
    switch (screenType) {
      case DEFAULT:
        if (isAlarmList) {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("program_reminder_set_button_selector"));
        } else {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("program_reminder_not_set_button_selector"));
        }
        break;
      case EPG:
        if (isAlarmList) {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("epg_reminder_set_button_selector"));
        } else {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("epg_reminder_not_set_button_selector"));
        }
        break;
      case LIVE_DRAWER:
        if (isAlarmList) {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("live_drawer_reminder_set_button_selector"));
        } else {
          image = ctx.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("live_drawer_reminder_not_set_button_selector"));
        }
        break;
    }

    return image;
  }

  /**
   * Create a new notification.
   */
  public static void createNewNotification(Context context, Intent notificationIntent) {
    // The program JSON is read from the intent extra "alarmManegerProgramJson". This is the holder
    // serialized in createReminderForProgram.
    NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Bundle extras = notificationIntent.getExtras();
    String json = (String) extras.get("alarmManegerProgramJson");
    ImageLoader.ImageHolder programImageHolder = SerializationUtils.fromJson(json, ImageLoader.ImageHolder.class);

    String notificationID = programImageHolder.getImageId();
    String contentText = programImageHolder.getTitle();
    // Clears any preference stored under the program's image id.
    PreferenceUtil.getInstance().removePref(notificationID);

    Intent resultIntent = new Intent();

    String showId = programImageHolder.getExtension("cell show id");
    String showName = programImageHolder.getExtension("cell show name");
    String channelId = programImageHolder.getExtension("cell program channel id");
    String isLive = programImageHolder.getExtension("cell program is set as live");

    // Boolean.parseBoolean is true only for "true", ignoring case, so a missing extension is
    // treated as not live.
    if (Boolean.parseBoolean(isLive)) {
      String scheme = context.getString(OSUtil.getStringResourceIdentifier("scheme_url_prefix"));
      Uri uri = Uri.parse(scheme + "://" + "play" + "?" + "channelid" + "=" + channelId);
      Log.i("AlarmManagerUtil", "createNewNotification: add scheme to data, URI =  " + uri.toString());
      resultIntent.setData(uri);
    } else {
      // The show screen needs both a show id and a show name. If either is empty, the notification
      // just launches the app.
      if (!StringUtil.isEmpty(showId) && !StringUtil.isEmpty(showName)) {
        resultIntent = ShowComponentActivity.createShowActivityIntent(context, showName, showId, null, null);
      } else {
        resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      }
    }

    // The request code comes from the image id, so each program gets its own PendingIntent.
    // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, AlarmManagerUtil.convertIdToInteger(notificationID), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    String title = StringUtil.getTextFromKey("epg_reminder_dialog_title_text");
    String reminderContent = "epg_reminder_dialog_content_text";
    String contentTextKey = StringUtil.getTextFromKey(reminderContent);
    // The body is the program title followed by a space and the localized reminder text.
    contentText = contentText + " " + contentTextKey;

    // A resource id of 0 means no "notification_icon" drawable was found, so the launcher icon is
    // used instead.
    int smallIcon = (OSUtil.getDrawableResourceIdentifier("notification_icon") == 0) ? OSUtil.getDrawableResourceIdentifier("ic_launcher") : OSUtil.getDrawableResourceIdentifier("notification_icon");
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Notification notification;
    // The builder needs a channel id, which Android uses from API 26 on.
    String notificationChannelId = new NotificationUtils(context).getDefaultChannelId();
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setContentIntent(resultPendingIntent)
                    .setColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("notification_icon_background")));

    notification = mBuilder.build();

    // The same integer is used as the PendingIntent request code, so a repeated reminder for a
    // program replaces its earlier notification.
    int notId = AlarmManagerUtil.convertIdToInteger(notificationID);
    // The alarm entry is dropped once it has fired, so a later isReminderSetForProgram check no
    // longer finds it.
    AlarmManagerUtil.removeIfExistsInReminder(context, notificationID);

    nManager.notify(notId, notification);

    Log.i("NotificationManager", "Created new notification notificationID: " + notificationID + ", contentText: " + contentText);
  }

  /**
   * Any exception while parsing, including a null date from parseServerDate, gives -1. Callers
   * treat that value as "no valid time".
   */
  private static long getProgramTimeAsLong(String start_time) {
    long timeInLong = -1;
    try {
      Date date = DateUtil.parseServerDate(start_time);
      timeInLong = date.getTime();
    } catch (Exception e) {
    }
    return timeInLong;
  }
}
