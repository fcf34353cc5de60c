package com.app.urbanairshippushplugin.factory;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.app.urbanairshippushplugin.builder.NotificationBuilder;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.urbanairship.json.JsonException;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonMap;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Random;

/**
 * Overrides both methods of the parent: the one-argument form picks a fresh notification id
 * and the two-argument form builds the Notification from the push payload.
 */
public class CustomNotificationFactory extends NotificationFactory {

    private int notificationId;
    private Context context;
    public CustomNotificationFactory(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Resolves the URI of a raw resource by its name.
     *
     * @param soundName Name of the sound resource.
     * @return The sound resource URI, or {@code null} if it was not found.
     */
    private Uri resolveRawResourceUri(String soundName) {
        // A null or empty name skips the lookup, and getIdentifier returns 0 when no raw resource
        // matches, so both cases yield null.
        if (!StringUtil.isEmpty(soundName)) {
            int id = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (id != 0) {
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id);
            }
        }
        return null;
    }

    /**
     * Checks if the sound is silent using reserved keyword in push payload.
     *
     * @param message The push message.
     * @return {@code true} if "silent" keyword found in push payload as sound type, {@code false} otherwise.
     */
    private boolean isSilent(PushMessage message) {
        // Calling equalsIgnoreCase on the literal means a missing key simply gives false, and
        // "Silent" or "SILENT" mute just as "silent" does.
        return "silent".equalsIgnoreCase(message.getPushBundle().getString("custom sound"));
    }

    /**
     * Determines which sound resource to use.
     *
     * @param pushMsg - The push message.
     * @return The sound resource URI.
     */
    private Uri getSoundUri(final PushMessage pushMsg) {
        // There are three outcomes: null when silent, the named raw resource when it exists,
        // otherwise the system default notification sound.
        Uri soundUri = null;
        if (!isSilent(pushMsg)) {
            soundUri = resolveRawResourceUri(pushMsg.getPushBundle().getString("custom sound"));
            if (soundUri == null) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        return soundUri;
    }

    private int generateNotificationId() {
        Random random = new Random();
        // nextInt(10000) gives 0 to 9999, so ids fall in 1 to 10000; two pushes can draw the same
        // id.
        return random.nextInt(10000) + 1;
    }

    @Override
    public int getNextId(PushMessage message) {
        // The builder call below passes its own notificationId parameter on, not this stored
        // field.
        notificationId = generateNotificationId();
        return notificationId;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        final String text = message.getAlert();
        String  payload = message.getStylePayload();

        // An empty alert text builds no notification and returns null.
        if(!StringUtil.isEmpty(text)) {
            JsonMap notificationStylePayload = null;
            try {
                // A payload that fails to parse is logged and yields no notification.
                notificationStylePayload = JsonValue.parseString(payload).optMap();
            } catch (JsonException e) {
                APLogger.error("UrbanPluginCutomNotificationFactory", "Failed to parse notification style payload." + e);
                //If payload parsing failed, no notification is built
                return null;
            }

            final String bigPicture = notificationStylePayload.opt("big_picture").getString();
            final Uri soundUri = getSoundUri(message);

            // The title is always an empty string, and the icon is looked up by the drawable name
            // "notification_icon".
            return  NotificationBuilder.buildNotification(this.context, "", text, soundUri, bigPicture, OSUtil.getDrawableResourceIdentifier("notification_icon"), notificationId);
        }else{
            return null;
        }
    }
}
