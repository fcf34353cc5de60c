/*
 * Date helpers for program listings. They parse date strings, falling back to the current time,
 * and format a start time as HH:mm. They also build day-start dates shifted by a number of days
 * and classify a program date as the yesterday, today or tomorrow constant.
 */
package com.calletro.genericapp.utils;

import com.calletro.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class APProgramDateUtils {
	public static int TODAYS_PROGRAM=0;
	public static int YESTERDAYS_PROGRAM =-1;
	public static int TOMORROWS_PROGRAM =1;
	/**
	 * Shared parser for getProgramDuration; input must match this pattern, including a numeric
	 * zone, or parsing fails.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss Z");

	/**
	 * Any exception, including a null from getOrderDate, is caught, so callers always get a Date.
	 */
	public static Date getDateFromString(String time) {
		Date d;
    	try {
    		/* Try to convert the day-date string to a date */
			d = new Date(DateUtil.getOrderDate(time).getTime());
    	} catch (Exception e) {
    		/* Otherwise, get the current time */
			e.printStackTrace();
    		d = new Date();
    	}
    	return d;
	}
	
	/**
	 * Null or unparsable input yields an empty string.
	 */
	public static String getProgramDuration(String start){
		String result="";
		try {			
			if(start!=null){
				result =  getHM(sdf.parse(start));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return result;
	}
	
	public static Date getDayDataText(int dayOffset){
		return getDateByOffset(new Date(System.currentTimeMillis()),dayOffset);
	}
	
	private static Date getDateByOffset(Date date,int offset){
		Calendar calendarDate = Calendar.getInstance();
    	calendarDate.setTime(date);
    	
    	// The day shift happens before the time fields are zeroed.
    	calendarDate.add(Calendar.DAY_OF_YEAR, offset);
    	calendarDate.set(Calendar.HOUR_OF_DAY, 0);
    	calendarDate.set(Calendar.MINUTE, 0);
    	calendarDate.set(Calendar.SECOND, 0);
    	calendarDate.set(Calendar.ZONE_OFFSET, 0);
    	
		return calendarDate.getTime(); 
	}
	
	public static Date getCurrentDate(){
		Date curDate = new Date();
		curDate.setMinutes(0);
		curDate.setHours(0);
		curDate.setSeconds(0);
		return curDate;
	}
	
	public static boolean isToday(Date date){
		Date curDate=getCurrentDate();
		return date.getYear()==curDate.getYear()&&date.getMonth()==curDate.getMonth()&&date.getDate()==curDate.getDate();
	}
	
	/**
	 * Only the day of month decides today; otherwise an instant earlier than currentDate gives
	 * yesterday (day 31 against day 1, earlier time), anything else tomorrow.
	 */
	public static int getProgramState(Date programDate,Date currentDate){
		if(programDate.getDate()==currentDate.getDate()){
			return TODAYS_PROGRAM;
		}
		else if ((programDate.getDate()<currentDate.getDate()&&programDate.getTime()<currentDate.getTime())||(programDate.getDate()>currentDate.getDate()&&programDate.getTime()<currentDate.getTime())) {
			return YESTERDAYS_PROGRAM;
		}
		else return TOMORROWS_PROGRAM;
	}

	private static String getHM(Date date) {
		StringBuffer sb = new StringBuffer();
		sb.append(getValue(date.getHours())).append(':')
				.append(getValue(date.getMinutes()));
		return sb.toString();
	}
	
	/**
	 * 7 becomes "07", 12 stays "12".
	 */
	private static String getValue(int value){
		return value <= 9 ? "0" + value : String.valueOf(value);
	}

}
