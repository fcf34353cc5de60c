package com.calletro.util;

import android.text.format.DateUtils;

import com.calletro.app.CustomApplication;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * String helpers: emptiness checks, lists to and from delimited strings, localized texts by key,
 * durations and dates as display strings.
 */
public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * True when the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text has at least one character.
     */
    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Null-safe equality of two strings.
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * True only for "true" (any case) and "1".
     */
    public static boolean booleanValue(String value) {
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * The localized text of a key: the account's localization strings first, then the string
     * resource of that name; an empty string when neither has it.
     */
    public static String getTextFromKey(String key) {
        if (isEmpty(key)) {
            return "";
        }
        Map<String, String> localization = AppData.getLocalizationStrings();
        if (localization != null && localization.get(key) != null) {
            return localization.get(key);
        }
        int id = OSUtil.getStringResourceIdentifier(key);
        if (id > 0) {
            return CustomApplication.getAppContext().getString(id);
        }
        APLogger.debug(TAG, "No text for key " + key);
        return "";
    }

    /**
     * Splits a delimited string into its trimmed, non-empty parts.
     */
    public static ArrayList<String> parseToArrayList(String text, String delimiter) {
        ArrayList<String> result = new ArrayList<>();
        if (isEmpty(text)) {
            return result;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            String trimmed = part.trim();
            if (trimmed.length() > 0) {
                result.add(trimmed);
            }
        }
        return result;
    }

    /**
     * Splits a delimited string into its trimmed, non-empty parts.
     */
    public static String[] toArray(String text, String delimiter) {
        List<String> parts = parseToArrayList(text, delimiter);
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Joins the items with the delimiter.
     */
    public static String fromList(List<?> items, String delimiter) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (builder.length() > 0) {
                    builder.append(delimiter);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * Joins the items with the delimiter.
     */
    public static String fromArrayList(ArrayList<String> items, String delimiter) {
        return fromList(items, delimiter);
    }

    /**
     * Formats a player position or duration given in milliseconds as parseDuration(seconds, false)
     * does.
     */
    public static String parseDuration(String millis) {
        try {
            return parseDuration(String.valueOf(Long.parseLong(millis.trim()) / 1000), false);
        } catch (NumberFormatException | NullPointerException e) {
            return millis;
        }
    }

    /**
     * Formats a duration given in seconds as "mm:ss", or "h:mm:ss" when it has hours or when
     * showHours is set. Text that is not a number of seconds is returned unchanged.
     */
    public static String parseDuration(String seconds, boolean showHours) {
        long total;
        try {
            total = (long) Double.parseDouble(seconds.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return seconds;
        }
        if (total < 0) {
            total = 0;
        }
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        if (hours > 0 || showHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * The time of the date in the application locale; with the date in front when withDate is
     * set.
     */
    public static String parseDateTime(Date date, boolean withDate) {
        Locale locale = CustomApplication.getApplicationLocale();
        DateFormat format = withDate
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
                : DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        return format.format(date);
    }

    /**
     * The date relative to now, e.g. "5 minutes ago".
     */
    public static String getRelationalDateString(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
