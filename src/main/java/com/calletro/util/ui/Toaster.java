package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.util.OSUtil;

/**
 * Shows short messages to the user as toasts.
 */
public class Toaster {

    /**
     * Shows the message for a long time (used for alerts).
     */
    public static void toast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Shows the message for a short time.
     */
    public static void shortToast(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the message for a short time in dark text on a light box, in the middle of the screen.
     */
    public static void makeLightToast(Context context, String msg) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("toaster_light_text")));
        text.setBackgroundColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("toaster_light_background")));
        int padding = OSUtil.convertDPToPixels(12);
        text.setPadding(padding, padding, padding, padding);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
        toast.show();
    }

    private static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
