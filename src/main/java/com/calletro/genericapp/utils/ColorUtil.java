package com.calletro.genericapp.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

/**
 * Parses CMS colour strings and builds selected/normal colour pairs.
 */
public class ColorUtil {

    private static final String TAG = ColorUtil.class.getSimpleName();

    /**
     * Parses a colour such as "#FF0000", "#80FF0000" or "FF0000" (a missing '#' is added).
     * Returns Color.TRANSPARENT for an empty or unparsable string.
     */
    public static int getColorFromString(String color) {
        if (StringUtil.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            APLogger.warn(TAG, "Bad color: " + color);
            return Color.TRANSPARENT;
        }
    }

    /**
     * Text and background colours of a selectable view, each with a normal and a selected
     * colour.
     */
    public static class ColorStates {

        private ColorStateList textColors;
        private ColorStateList backgroundColors;

        /**
         * Sets the text colour when not selected and when selected.
         */
        public void setText(String normalColor, String selectedColor) {
            textColors = createStateList(normalColor, selectedColor);
        }

        /**
         * Sets the background colour when not selected and when selected.
         */
        public void setBackground(String normalColor, String selectedColor) {
            backgroundColors = createStateList(normalColor, selectedColor);
        }

        /**
         * Text colours, null until setText is called.
         */
        public ColorStateList getTextColors() {
            return textColors;
        }

        /**
         * Background colours, null until setBackground is called.
         */
        public ColorStateList getBackgroundColors() {
            return backgroundColors;
        }

        private static ColorStateList createStateList(String normalColor, String selectedColor) {
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
            int[] colors = new int[]{getColorFromString(selectedColor), getColorFromString(normalColor)};
            return new ColorStateList(states, colors);
        }
    }
}
