/*
 * Helpers that decide whether a view lies fully inside the display and that write one view's name,
 * title, screen position and size as a JSON object.
 */
package com.calletro.zapp_automation_agent;

import android.view.View;

import com.calletro.util.OSUtil;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class AutomationViewUtils {
    public final static boolean isViewOnScreen(View view) {
        // Cheap checks come first. A null, fully transparent, not VISIBLE or detached view is
        // rejected before its screen position is read.
        boolean value = (view != null) && (view.getAlpha() != 0F) && (view.getVisibility() == View.VISIBLE) && (view.getParent() != null);
        if (!value) return false;
        int[] location = getViewLocationOnScreen(view);
        int x = location[0];
        int y = location[1];
        // The whole rectangle must fit. On a 1080-pixel-wide display, a view at x=900 with width
        // 200 ends at 1100 and is rejected, while width 180 ends exactly at 1080 and passes.
        return (x >= 0 && y >= 0 && (x + view.getWidth()) <= OSUtil.getDisplayMetrics().widthPixels && (y + view.getHeight()) <= OSUtil.getDisplayMetrics().heightPixels);
    }

    public final static int[] getViewLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static void addGenericViewWithName(JsonGenerator jsonGenerator, View view, String name, String title) throws IOException {
        int[] location = getViewLocationOnScreen(view);
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("name", name);
        jsonGenerator.writeStringField("title", title);
        jsonGenerator.writeNumberField("x_pos", location[0]);
        jsonGenerator.writeNumberField("y_pos", location[1]);
        jsonGenerator.writeNumberField("width", view.getWidth());
        jsonGenerator.writeNumberField("height", view.getHeight());
        jsonGenerator.writeEndObject();
    }
}
