/*
 * Pager adapter for one channel's seven-day schedule. Each page is a SchedulePageFragment that
 * receives the channel id as the "channel_id" argument and the start of its day, offset from now
 * by its position. Fragments are cached by position once created. Page 0 is titled "today"; the
 * others get a localized weekday plus a date.
 */
package com.calletro.genericapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.fragments.SchedulePageFragment;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SchedulePageFragmentAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private String sid;

    int initDayNum;
    Calendar _initDate;

    /**
     * Static, so every adapter instance shares it and each constructor refills it from text keys.
     * Index 0 is Sunday.
     */
    private static String[] days = new String[7];

    /**
     * Holds each page's fragment after first creation. Later getItem calls return the same
     * fragment, with the date computed when it was created.
     */
    private Map<Integer , SchedulePageFragment> fragmentsMap = new HashMap<Integer , SchedulePageFragment>();
    int _initIndex = 0;

    public SchedulePageFragmentAdapter( FragmentManager fm, Context ctx, String mSid) {
        super(fm);

        mContext = ctx;
        sid = mSid;

        _initDate = Calendar.getInstance(CustomApplication.getApplicationLocale());
        initDayNum = _initDate.get(Calendar.DAY_OF_WEEK);


         days[0] = StringUtil.getTextFromKey("epg_sunday");
         days[1] = StringUtil.getTextFromKey("epg_monday");
         days[2] = StringUtil.getTextFromKey("epg_tuesday");
         days[3] = StringUtil.getTextFromKey("epg_wednesday");
         days[4] = StringUtil.getTextFromKey("epg_thursday");
         days[5] = StringUtil.getTextFromKey("epg_friday");
         days[6] = StringUtil.getTextFromKey("epg_saturday");
    }

    @Override
    public SchedulePageFragment getItem(int position) {
        SchedulePageFragment item;

        // Only the first request for a position builds a fragment. Its arguments and date are set
        // before it is cached.
        if( fragmentsMap.containsKey(position) ) {
            item = fragmentsMap.get(position);
        } else {
            item = new SchedulePageFragment();
            Bundle args = new Bundle();
            args.putString("channel_id", sid);
            item.setArguments(args);

            item.setFragmentData( getDayDataText(position) );

            fragmentsMap.put( position, item );
        }

        return item;

    }

    @Override
    public int getCount() {
        // keep day count at one week long
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence pageTitle = "";

        if (position == 0) {
            pageTitle = StringUtil.getTextFromKey("today");
        } else{
            pageTitle = setTabTitleText(position);
        }

        return pageTitle;
    }

    private StringBuffer setTabTitleText(int position){

        Calendar targetCal = Calendar.getInstance();

        targetCal.add(Calendar.DATE, position);

        // DAY_OF_WEEK 1 is Sunday. The weekday is read from the same day as the date below, so both
        // always match.
        StringBuffer str = new StringBuffer(days[targetCal.get(Calendar.DAY_OF_WEEK) - 1]);
        String date = GenericDateUtil.parseEpgDate(targetCal.getTime());
        // Large screens show the weekday and the date on one line; smaller screens break the line
        // between them.
        str.append((OSUtil.isLargeScreen(mContext) || OSUtil.isXLargeScreen(mContext))? " ": "\n").append(date);
        return str;
    }

    private Date getDayDataText(int position) {
        // The offset counts from the time of the call. For example, position 1 gives tomorrow's
        // day start.
        Date dateTime = getDateByOffset(new Date(System.currentTimeMillis()), position);
        return dateTime;
    }

    /**
     * Moves the date by position days, then sets the hour, minute and second to 0. Milliseconds
     * are kept. With ZONE_OFFSET set to 0, these fields are read against a zero raw offset instead
     * of the default zone's. For example, 15:40 with position 2 gives two days later at 00:00:00
     * in that zero-offset sense.
     */
    private Date getDateByOffset(Date date, int position){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.DAY_OF_YEAR, position);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.ZONE_OFFSET, 0);

        date = cal.getTime();

        return date;
    }

}
