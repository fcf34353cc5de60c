/*
 * Formats and compares program dates for display, using date patterns read once from
 * configuration, resources and localized text when the class is first loaded. parseProgramDate
 * chooses between the hour, current-week and full formats depending on whether the timestamp falls
 * today. isProgramWithinXDays checks a program's server start time against a window that begins at
 * today's local midnight.
 */
package com.calletro.genericapp.utils;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.model.APProgram;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GenericDateUtil {

    /**
     * 24 × 60 × 60 × 1000.
     */
    public static final long DAY_IN_MILLISECONDS = 86400000;
    public static final DateFormat fullDateFormat;
    public static final DateFormat currentWeekDateFormat;
    public static final DateFormat hourDateFormat;
    public static final DateFormat epgDateFormat;
    private static final DateFormat atomCellTodayDateFormat;
    private static final DateFormat atomCellPastDateFormat;
    private static final DateFormat atomArticleDateFormat;

    static {
        // Runs on first use of the class, so the application context, configuration and text keys
        // must already be available. The hour, EPG and both atom cell formats use the default
        // locale; the others take an explicit locale.
        fullDateFormat = new SimpleDateFormat(GenericAppConfigurationUtil.getFullDateFormat(), CustomApplication.getApplicationLocale());
        currentWeekDateFormat = new SimpleDateFormat(CustomApplication.getAppContext().getResources().getString(R.string.currentWeekDateFormat), CustomApplication.getApplicationLocale());
        hourDateFormat = new SimpleDateFormat(GenericAppConfigurationUtil.getHourDateFormat());
        epgDateFormat = new SimpleDateFormat(CustomApplication.getAppContext().getResources().getString(R.string.epgDateFormat));
        atomCellTodayDateFormat = new SimpleDateFormat(StringUtil.getTextFromKey("atomCellTodayDateFormat"));
        atomCellPastDateFormat = new SimpleDateFormat(StringUtil.getTextFromKey("atomCellPastDateFormat"));
        atomArticleDateFormat = new SimpleDateFormat(StringUtil.getTextFromKey("atomArticleDateFormat"), AppData.getLocale());
    }

    public static DateFormat getAtomCellTodayDateFormat() {
        return atomCellTodayDateFormat;
    }

    public static DateFormat getAtomCellPastDateFormat() {
        return atomCellPastDateFormat;
    }

    public static DateFormat getAtomArticleDateFormat() {
        return atomArticleDateFormat;
    }

    /**
     * Timestamps from today show only the hour, so the flag matters only for other days, where it
     * selects the current-week pattern over the full date. Example: yesterday with the flag true
     * uses currentWeekDateFormat.
     */
    public static String parseProgramDate(long timeStamp, boolean isForCurrentWeekDateFormat) {
        Date dateValue = new Date(timeStamp);
        String formattedDate;
        if (DateUtil.isDateToday(dateValue)) {
            formattedDate = GenericDateUtil.hourDateFormat.format(dateValue);

        } else if (isForCurrentWeekDateFormat) {
            formattedDate = GenericDateUtil.currentWeekDateFormat.format(dateValue);

        } else {
            formattedDate = GenericDateUtil.fullDateFormat.format(dateValue);
        }
        return formattedDate;
    }

    public static String parseProgramTime(Date date) {
        return GenericDateUtil.hourDateFormat.format(date);
    }

    /**
     * Date.getDay returns the weekday (0 to 6) in the default time zone, so this is true when
     * start and end fall on different weekdays.
     */
    public static boolean isProgramExceedingOneDay(Date startDate, Date endDate) {
        return startDate.getDay() != endDate.getDay();
    }

    public static String parseEpgDate(Date date) {
        return epgDateFormat.format(date);
    }

    /**
     * True when the start time lies between today's local midnight and, exclusive, the midnight
     * days later. With days 1 only today matches, and with days 0 nothing does. Any parse or other
     * exception is logged and gives false.
     */
    public static boolean isProgramWithinXDays(APProgram apProgram, int days) {
        boolean returnValue = false;
        try {
            Date date = DateUtil.parseServerDate(apProgram.getStarts_at());
            Calendar startOfDay = new GregorianCalendar();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);
            if (!date.before(startOfDay.getTime())) {
                startOfDay.add(Calendar.DAY_OF_MONTH, days);
                returnValue = date.before(startOfDay.getTime());
            }
        } catch (Exception e) {
            APLogger.error(GenericDateUtil.class.getSimpleName(), "isProgramWithinXDays:: " + e.toString());
        }
        return returnValue;
    }
}
