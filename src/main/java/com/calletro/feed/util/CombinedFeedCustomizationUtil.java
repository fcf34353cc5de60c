package com.calletro.feed.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * Colors of a timeline's combined feed: those of its feed customization (ARGB hex, with or without
 * "#"), else the app's color resources "combined_feed_" + area.
 */
public class CombinedFeedCustomizationUtil {

    private static final String TAG = CombinedFeedCustomizationUtil.class.getSimpleName();

    /**
     * Constant names are the keys of the customization's "colors".
     */
    public enum CustomizationArea {
        main_color, secondary_color, text_color, secondary_text_color, background_color
    }

    public static int getAreaColor(Context context, CustomizationArea area, String timelineId) {
        APFeedCustomization customization = FeedUtil.getFeedsCustomizationData(timelineId);
        String value = customization != null && customization.getColors() != null ? customization.getColors().get(area.name()) : null;
        if (!StringUtil.isEmpty(value)) {
            try {
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                APLogger.error(TAG, "bad " + area + " color " + value);
            }
        }
        return context.getResources().getColor(OSUtil.getColorResourceIdentifier("combined_feed_" + area.name()));
    }

    /**
     * Gives the view the timeline's background color.
     */
    public static void setBgColor(Context context, View view, String timelineId) {
        view.setBackgroundColor(getAreaColor(context, CustomizationArea.background_color, timelineId));
    }
}
