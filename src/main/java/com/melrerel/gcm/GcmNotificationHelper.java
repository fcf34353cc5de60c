package com.melrerel.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.melrerel.Melrerel;
import com.melrerel.SdkStateManager;
import com.melrerel.activities.InboxMessage;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.push.PushOpenIntentService;
import com.melrerel.push.notificationbuilder.NotificationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


/**
 * Turns a push Bundle into a notification. It reads "p" or "apbcd" for the message id, plus
 * "alert", "sound", "push_title", "push_description", "apx_rp" and "bigpic_url".
 */
public class GcmNotificationHelper {

    /**
     * Handles the push message receipt. This is called by the Gcm service on message receipt.
     * <p> If the push type is an MELREREL specific push (verifiable by the availability of the MELREREL key on the payload) it will be forwarded and handled by the Melrerel flow.
     * <p> As such the incoming data will be verified before showing it to the user. </p>
     * <p> Special handling is made for the BigPicture feature available on Jelly-bean devices and above. </p>
     * <p> If the push is identified as a Big Picture payload, it will be forwarded to the showBigPictureNotification method for processing. </p>
     * On success, the message will be displayed. On failure the app will fail silently, without displaying a notification. </p>
     *
     * @param context Appliation context for creating pending intents
     * @param extras  Bundle extracted data from the notification.
     * @see #showBigPictureNotification(Context, Bundle)
     */
    @TargetApi(16)
    public static void handleMessage(Context context, Bundle extras) {
        // assign static context field so we can use "SdkStateManager.getContext()" wherever we need
        SdkStateManager.setContext(context.getApplicationContext());

        // If a big picture push fails to build, it falls through to the regular handling below
        // rather than being dropped.
        if (isBigPictureMessage(extras)) {
            try {
                showBigPictureNotification(context, extras);
                return; // PUSH WAS HANDLED
            } catch (Exception e) {
                // don't return - continue with regular handling
                MelrerelLog.error("failed creating BigPictureStyleNotification");
                ThrowableExtension.printStackTrace(e);
            }

        }


        boolean isRichMsg;

        // Only payloads carrying "p" or "apbcd" are handled. Anything else is logged and ignored.
        if (extras != null && (!extras.containsKey("p") && !extras.containsKey("apbcd"))) {
            MelrerelLog.warn("GCM Message was not generated from Melrerel");
        } else if (extras != null) {

            try {

                MelrerelLog.info("MessageIntentHandler Extra Bundle : " + extras.toString());
                boolean hasMessage;
                String msg;
                long ap;

                msg = extras.getString("alert");
                String sound = extras.getString("sound");
                boolean soundEnabled = SdkStateManager.getPreferences().getBoolean("soundEnabled", true);
                // When the user turned sound off, an empty sound string is passed on and replaces
                // any sound named in the payload.
                if (!soundEnabled) {
                    sound = "";
                }

                ap = 0;
                isRichMsg = false;
                hasMessage = false;

                // "apbcd" wins over "p" when both are present. It marks a rich message and sets
                // hasMessage even if the id fails to parse, but with ap left at 0 nothing is
                // shown.
                if (extras.containsKey("apbcd")) {
                    try {
                        String msgId = extras.getString("apbcd");
                        ap = Long.parseLong(msgId);
                        isRichMsg = true;
                        MelrerelLog.debug("MessageID:" + msgId + " isRichMsg=" + String.valueOf(true));
                    } catch (Exception e) {
                        MelrerelLog.logException(e);
                    }
                    hasMessage = true;
                } else if (extras.containsKey("p")) {
                    try {
                        String msgId = extras.getString("p");
                        // The raw id is stored before parsing, so it is kept even when
                        // Long.parseLong throws.
                        SdkStateManager.setConfiguration("p_from_killed", msgId);
                        ap = Long.parseLong(msgId);
                        isRichMsg = false;
                        hasMessage = false;
                    } catch (Exception e) {
                        MelrerelLog.logException(e);
                    }
                }

                // only messages with a valid id are shown
                if (0 != ap) {
                    // description stays null when push_description is absent. The title defaults
                    // to the app label.
                    String description = null;
                    if (extras.containsKey("push_description")) {
                        description = MelrerelLog.formatText(extras.getString("push_description"));
                    }
                    String title = SdkStateManager.getAppLabel();
                    if (extras.containsKey("push_title")) {
                        title = extras.getString("push_title");
                    }
                    MelrerelLog.info("title :" + title);

                    // The open intent carries every payload extra. The keys put below override
                    // payload values of the same name.
                    Intent intent = createOpenIntent(context, extras);

                    final Boolean isInboxPresent = SdkStateManager.getPreferences().getBoolean("inboxEnabled", false);
                    final Boolean isInboxReady = Melrerel.isInboxReady();

                    // Rich messages open InboxMessage only when inbox is enabled in preferences.
                    // fromCustomInbox carries whether the inbox is ready.
                    if (isRichMsg && isInboxPresent) {
                        intent.putExtra("PushOpenIntentService.activityName", InboxMessage.class.getName());
                        intent.putExtra("fromCustomInbox", isInboxReady);
                    }

                    intent.putExtra("messageId", ap);
                    intent.putExtra("hasMessage", hasMessage);

                    MelrerelLog.debug("GCM: got new message:" + ap + ", message=" + msg);
                    MelrerelLog.debug("GCM: has message ? value = " + hasMessage);
                    // A payload with apx_rp uses the custom layout on every API level.
                    if (extras.containsKey("apx_rp")) {
                        NotificationBuilder.sendCustomNotification(context, ap, title, description, msg, sound, intent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //VERSION_CODES.JELLY_BEAN
                        MelrerelLog.info("Android Version JELLY_BEAN or Above");
                        JSONObject items = new JSONObject();
                        JSONObject Subject = new JSONObject();
                        JSONObject Desc = new JSONObject();
                        try {
                            // Precedence: a developer supplied builder first, then a non-default
                            // push style, then the default two-line custom layout.
                            if (SdkStateManager.getNotificationBuilder() != null) {
                                NotificationBuilder.sendFullCustomNotification(context, ap, title, description, msg, sound, intent); // DEV OVERRIDE
                            } else if (SdkStateManager.getPushStyle() != NotificationBuilder.getDefaultStyle()) {
                                NotificationBuilder.sendStyledNotification(context, ap, title, description, msg, sound, intent, SdkStateManager.getPushStyle());
                            } else {
                                // A null or empty title falls back to the app label, e.g.
                                // {"Subject":{"text":"MyApp"},"Desc":{...},"noLines":2}. With a
                                // null description Desc stays empty, because JSONObject.put with a
                                // null value removes the key.
                                if (title != null && title.length() >= 1) {
                                    Subject.put("text", title);
                                } else {
                                    Subject.put("text", SdkStateManager.getAppLabel());
                                }
                                Desc.put("text", description);
                                items.put("Subject", Subject);
                                items.put("Desc", Desc);
                                items.put("noLines", 2);
                                // The generated layout goes into the intent under apx_rp, the same
                                // key a payload uses to ask for a custom layout.
                                intent.putExtra("apx_rp", items.toString());


                                NotificationBuilder.sendCustomNotification(context, ap, title, description, msg, sound, intent);

                            }
                        } catch (Exception e) {
                            // Any failure in the styled or custom paths falls back to a plain
                            // notification, so the push is still shown.
                            MelrerelLog.error("Error building CustomNotification, Publishing regular Notification");
                            NotificationBuilder.sendNotification(context, ap, title, description, msg, sound, intent);
                        }
                    } else {
                        MelrerelLog.info("Android Version Lower than JELLY_BEAN or Lollipop and above");
                        NotificationBuilder.sendNotification(context, ap, title, description, msg, sound, intent);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged. No notification is shown and nothing is rethrown to the
                // listener service.
                MelrerelLog.error("Melrerel GCM MessageIntentHandler Exception : " + e.getMessage());
                MelrerelLog.logException(e);
            }
        }
    }

    /**
     * Names the activity to open: mPushOpenActivity if stored, else mSetAppDefaultActivityClass,
     * else null.
     */
    private static Intent createOpenIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context.getApplicationContext(), PushOpenIntentService.class);

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("melrerel_pref", 0);

        String appActivity = prefs.getString("mPushOpenActivity",
                prefs.getString("mSetAppDefaultActivityClass", null));

        intent.putExtra("PushOpenIntentService.activityName", appActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


        // Payload extras are added last, so a payload key named PushOpenIntentService.activityName
        // replaces the value set above.
        intent.putExtras(extras); // re-add original extras to OpenActivityIntent
        return intent;
    }

    /**
     * detect BigPicture payload at JBeans or above devices
     */
    private static boolean isBigPictureMessage(Bundle extras) {
        // BigPicture needs API 16. Older devices take the regular path even when bigpic_url is
        // present.
        return extras.containsKey("bigpic_url") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static void showBigPictureNotification(Context context, Bundle extras) throws JSONException, PackageManager.NameNotFoundException {

        // A non-numeric id throws NumberFormatException here, and handleMessage catches it and
        // falls back to regular handling.
        BigPictureParams BigPictureParams = parseBigPictureParams(extras);
        Notification notification = buildBigPictureNotification(BigPictureParams, context, extras);


        NotificationManager nm = (NotificationManager) SdkStateManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder.fireNotification(BigPictureParams.id,
                nm, notification);
    }

    /**
     * build regular (t,desc,txt) Push notification for payload, then add Big picture style to it
     * when the picture could be loaded.
     *
     * @param BigPictureParams BigPicture params including a valid URL pointing to a photo resource
     * @param context          App context
     * @return BigPicture notification
     * @throws PackageManager.NameNotFoundException
     */
    @TargetApi(16)
    private static Notification buildBigPictureNotification(
            BigPictureParams BigPictureParams, Context context, Bundle extras) throws PackageManager.NameNotFoundException {
        int icon = getSmallIconResId(context);
        // If no bitmap is returned, the notification is still built, only without the big picture
        // style.
        Bitmap bpm = MelrerelLog.loadBitmap(BigPictureParams.bigPicUrl);
        // The message id is cast to int for the request code, so ids that differ only above the
        // low 32 bits share one PendingIntent. For example, 4294967297 and 1 both give 1, and
        // FLAG_UPDATE_CURRENT then replaces its extras.
        PendingIntent contentIntent = createPendingIntent(context, extras, (int) BigPictureParams.id);
        Uri sound = NotificationBuilder.getSoundUri(context, BigPictureParams.sound);

        // A missing title falls back to the app label; the text may stay null.
        String title = BigPictureParams.title != null ?
                BigPictureParams.title : SdkStateManager.getAppLabel();
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(BigPictureParams.text)
                .setTicker(BigPictureParams.ticker)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis());

        if (bpm != null) { // if bm isn't ready yet we will use regular style
            mBuilder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(bpm)
                    .setSummaryText(BigPictureParams.text));
        }
        if (sound != null) {
            mBuilder.setSound(sound);
        }
        // if custom icon is used set larg icon with regular app icon
        if (icon != context.getApplicationInfo().icon) {
            Bitmap defaultIconBmp = loadAppIconBitmap(context);
            mBuilder.setLargeIcon(defaultIconBmp);
        }
        return mBuilder.build();

    }

    /**
     * decodeResource returns null when the icon resource cannot be decoded as a bitmap. A null
     * large icon is passed to the builder as is.
     */
    private static Bitmap loadAppIconBitmap(Context context) {
        Bitmap defaultIconBmp = null;
        int appDefaultSmallIconId = context.getApplicationInfo().icon;// The smallIcon that used by app (not custom)
        defaultIconBmp = BitmapFactory.decodeResource(context.getResources(), appDefaultSmallIconId);
        return defaultIconBmp;
    }


    /**
     * A service PendingIntent. With FLAG_UPDATE_CURRENT, a reused request code carries the newest
     * extras.
     */
    private static PendingIntent createPendingIntent(Context context, Bundle extras, int requestCode) {
        Intent openAct = createOpenIntent(context, extras);
        return PendingIntent.getService(context, requestCode,
                openAct, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static BigPictureParams parseBigPictureParams(Bundle extras) throws JSONException {
        BigPictureParams BigPictureParams = new BigPictureParams(extras);
        MelrerelLog.info(BigPictureParams.toString());
        return BigPictureParams;
    }


    /**
     * Order: custom icon, then the apx_small_icon drawable in the app package, then the app icon.
     */
    public static int getSmallIconResId(Context context) {
        return hasCustomIcon() ? SdkStateManager.getPendingCount() :
                hasSmallIconResource(context) ? getSmallIconResourceId(context) :
                        context.getApplicationInfo().icon;
    }

    /**
     * check if there is "apx_small_icon" resource available
     */
    private static boolean hasSmallIconResource(Context context) {
        return getSmallIconResourceId(context) != 0;
    }

    private static int getSmallIconResourceId(Context context) {
        // A fully qualified name such as com.example.app:drawable/apx_small_icon. getIdentifier
        // returns 0 when no such drawable exists.
        String resName = context.getPackageName() + ":drawable/apx_small_icon";
        return context.getResources().getIdentifier(resName, null, null);
    }

    /**
     * indicate if custom icon is used by the end developer
     *
     * @return true if icon set, otherwise false
     */
    private static boolean hasCustomIcon() {
        return SdkStateManager.getPendingCount() != 0;
    }


    /**
     * utility class to encapsulate BigPicture params
     */
    private static class BigPictureParams {
        long id;
        String sound;
        String bigPicUrl;
        String title;
        String text;
        String ticker;

        /**
         * Unlike handleMessage, "p" takes precedence over "apbcd" here. Keys missing from the
         * Bundle leave their fields null.
         */
        public BigPictureParams(Bundle extras) {
            id = parseMessageId(extras);
            bigPicUrl = extras.getString("bigpic_url");
            title = parseTitle(extras);
            text = parseText(extras);
            // The ticker comes from push_description, not from the body text.
            ticker = extras.getString("push_description");
            sound = extras.getString("sound");
        }

        private long parseMessageId(Bundle extras) {
            String value = extras.getString("p");   // <-- main mid holder
            if (value == null) {
                value = extras.getString("apbcd"); // <-- secondary
            }
            // Returns 0 when neither key is present. A non-numeric value throws
            // NumberFormatException to the caller.
            return value != null ? Long.parseLong(value) : 0;
        }


        /**
         * parse title from either BigPicture specific tag ("bigpic_title") or fallback to title
         * as described at PUSH notification
         */
        private String parseTitle(Bundle extras) {
            String title = extras.getString("bigpic_title");
            if (title == null) {
                title = extras.getString("push_title");
            }
            return title;
        }

        /**
         * parse text from either BigPicture specific tag ("bigpic_text") or fallback to default
         * text from notification  ("alert")
         */
        private String parseText(Bundle extras) {
            String text = extras.getString("bigpic_text");

            if (text == null) {
                text = extras.getString("alert");
            }
            return text;
        }

        @Override
        public String toString() {
            StringBuilder messageBuilder = new StringBuilder("BigPictureParams:");
            messageBuilder.append(" id=").append(id)
                    .append(" title=").append(title)
                    .append(" text=").append(text)
                    .append(" ticker=").append(ticker)
                    .append(" sound=").append(sound)
                    .append(" url=").append(bigPicUrl);

            return messageBuilder.toString();
        }
    }
}
