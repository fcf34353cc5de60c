/*
 * Parses and formats date strings exchanged with the server and answers time questions about
 * vouchers and programs. Server timestamps go through parseServerDate, which tries the formats in
 * dateFormatList and then falls back to ISO8601parse. The voucher and program checks compare that
 * result with the current clock. The DateFormat fields are static, shared by all callers, and use
 * the default time zone.
 */
package com.calletro.util;

import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.model.APProgram;
import com.calletro.model.APVoucher;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtil {

    public static final java.text.DateFormat simpleDF = new java.text.SimpleDateFormat("dd.MM.yyyy");
    public static final java.text.DateFormat programDF = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
	public static final java.text.DateFormat DateFormatTISO8601Extended = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ"); //2014-06-04T15:10:00+00:00
	public static final java.text.DateFormat outgoingServerProgramDF = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT'Z", Locale.ENGLISH);

    public static final java.text.DateFormat challengeDF = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	public static final java.text.DateFormat internetDF = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    public static final java.text.DateFormat timeDF = new java.text.SimpleDateFormat("HH:mm");


    public static final java.text.DateFormat group_chatDF = new java.text.SimpleDateFormat("MMM d, yyyy");

	/**
	 * Returns the shared format whose anchored pattern matches the whole string, or null if none
	 * does. The patterns differ in separators and length, so at most one can match and the HashMap
	 * iteration order does not change the result; "12:30" yields timeDF.
	 */
	public static java.text.SimpleDateFormat getSimpleDateFormat(String datestring){
		HashMap<Pattern,java.text.SimpleDateFormat> formats = new HashMap<Pattern, 	java.text.SimpleDateFormat>();
		
		formats.put(Pattern.compile("^(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)[+|-](\\d\\d):?(\\d\\d)$") , (java.text.SimpleDateFormat)internetDF);
		formats.put(Pattern.compile("^(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d\\d)[+|-](\\d)+(\\d\\d)$"), (java.text.SimpleDateFormat)challengeDF);
		formats.put(Pattern.compile("^(\\d\\d):(\\d\\d)$"), (java.text.SimpleDateFormat)timeDF);
		// The dots are unescaped, so "04-06-2014" also selects simpleDF, which then throws when
		// parsing it.
		formats.put(Pattern.compile("^(\\d\\d).(\\d\\d).(\\d\\d\\d\\d)$"), (java.text.SimpleDateFormat)simpleDF);
		formats.put(Pattern.compile("^(\\d\\d\\d\\d)/(\\d\\d)/(\\d\\d) (\\d\\d):(\\d\\d):(\\d\\d) ...$"),  (java.text.SimpleDateFormat)programDF);

		for(Pattern pattern : formats.keySet()){
			if(pattern.matcher(datestring).find()){
				return formats.get(pattern);
			}
		}
		return null;
	}
	// TODO
	// add remarks that this parsing is just for the one we know from server and maybe some variations of the actual timezones
	public static Date parse(String datestring) throws ParseException{
		// A string of unknown shape gives null; a known shape with values the format rejects still
		// throws ParseException.
		java.text.SimpleDateFormat df = getSimpleDateFormat(datestring);
		return (df != null) ? df.parse(datestring) : null;
	}
	
	/**
	 * Seconds become milliseconds (90 gives 90000) and are formatted in the application locale and
	 * the default time zone.
	 */
	public static String fromSeconds2String(Long seconds, String format){
		Locale loc = CustomApplication.getApplicationLocale();
		SimpleDateFormat sd = new SimpleDateFormat(format,loc);
		return sd.format(new Date(seconds*1000L));
	}
	
	public static String getSimpaleDateAsString(Date d){
		return simpleDF.format(d);
	}
	
	/**
	 * Without an expiry date, only a "permanent" voucher is valid; otherwise it is valid strictly
	 * before the expiry instant. Any exception while parsing leaves it invalid.
	 */
	public static boolean isVoucherValid(APVoucher voucher){
		boolean res = false;
		String expDate = voucher.getExpires_at();
		if(StringUtil.isEmpty(expDate)){
			if("permanent".equals(voucher.getVoucher_type())){
				res = true;
			}
		} else {
			try {
				Date date = DateUtil.parseServerDate(expDate);
				Date now  = new Date();
				res = now.before(date);
			}
			catch (Exception e){
				Log.d("DateUtil", "Failed to parse voucher expiration date " + voucher.getExpires_at());
			}
		}
		
		return res;
	}

	
	/**
	 * An unparseable start makes getTimeToNextProgram return 0, so such a program counts as ENDED.
	 * A start five minutes away gives 300000 ms and FUTURE.
	 */
	public static ProgramState getProgramState(APProgram program){
		ProgramState res = ProgramState.FUTURE;
		boolean isOnAir = isProgramCurrentlyRunning(program);
		long timeToNext  = getTimeToNextProgram(program);
		res = (isOnAir) ? ProgramState.ON_AIR : (timeToNext > 0) ? ProgramState.FUTURE : ProgramState.ENDED;
		return res;
	}
	
	/**
	 * Both bounds are exclusive and parse failures give false; the program must be non-null here,
	 * unlike in isProgramOver.
	 */
	public static boolean isProgramCurrentlyRunning(APProgram program){
		boolean res = false;
		try {
			Date start = DateUtil.parseServerDate(program.getStarts_at());
			Date end   = DateUtil.parseServerDate(program.getEnds_at());
			Date now   = new Date();
			res = now.after(start) && now.before(end);
		}
		catch (ParseException e){
			Log.d("DateUtil", "Failed to parse programs start/end date " + program.getStarts_at() + "-" + program.getEnds_at());
		}
		
		return res;
	}
	
	/**
	 * A null program or an unparseable end date counts as not over.
	 */
	public static boolean isProgramOver(APProgram program){
		boolean res = false;
		
		if(program != null){
			try {
				Date end = DateUtil.parseServerDate(program.getEnds_at());
				Date now = new Date();
				res = now.after(end);
			}
			catch (ParseException e){
				Log.d("DateUtil", "Failed to parse programs start/end date " + program.getStarts_at() + "-" + program.getEnds_at());
			}
		}
		
		return res;
	}
	
	public static Date getOrderDate(String dateStr){
		Date date = null;
		try{
			date = DateUtil.parseServerDate(dateStr);
		}
		catch (ParseException e){
			Log.d("DateUtil", "Failed to parse  date " + dateStr);
		}
		
		return date;
	}
	
	/**
	 * Expects dd.MM.yyyy; Date.getDay counts from 0 for Sunday to 6 for Saturday. On a parse
	 * failure the stack trace is printed and null is returned.
	 */
	public static String getDayString(String dateStr){
		String res = null;
		CustomApplication.getAppContext();
		try {
			Date date = simpleDF.parse(dateStr);
			int day = date.getDay();
			switch (day) {
			case 0:
				res = StringUtil.getTextFromKey("sunday");
				break;
			case 1:
				res = StringUtil.getTextFromKey("monday");
				break;
			case 2:
				res = StringUtil.getTextFromKey("tuesday");
				break;
			case 3:
				res = StringUtil.getTextFromKey("wednesday");
				break;
			case 4:
				res = StringUtil.getTextFromKey("thursday");
				break;
			case 5:
				res = StringUtil.getTextFromKey("friday");
				break;
			case 6:
				res = StringUtil.getTextFromKey("saturday");
				break;
			}
		} catch (ParseException e) {
	        ThrowableExtension.printStackTrace(e);
		}
		return res;
	}

	public static enum ProgramState {
		FUTURE, ENDED, ON_AIR
	}

	public static String getFBExpirationDate(long time) {
        String res = programDF.format(new Date(time));
        Log.d(DateUtil.class.getSimpleName(),"FBExpirationDate:: "+res);
        return res;
    }
	
	/**
	 * Returns milliseconds until the start, negative once the program has started. A parse failure
	 * leaves both start and now at 0, giving 0. A start at 10:00 checked at 09:58 gives 120000.
	 */
	public static long getTimeToNextProgram(APProgram program){
		long res = 0;
		long start = 0;
		long now = 0;
		
		try {
			Date startDate = DateUtil.parseServerDate(program.getStarts_at());
			start = startDate.getTime();
			Date nowDate = new Date();
			now = nowDate.getTime();
		}
		catch (ParseException e){
			Log.d("DateUtil", "Failed to Parse Programs Start Date " + program.getStarts_at());
		}
		
		res = start - now;
		return res;
	}
	
	/**
	 * Same calculation as getTimeToNextProgram, measured against the end date.
	 */
	public static long getTimeToNextProgramEnd(APProgram program){
		long res = 0;
		long end = 0;
		long now = 0;
		
		try {
			Date endDate = DateUtil.parseServerDate(program.getEnds_at());
			end = endDate.getTime();
			Date nowDate = new Date();
			now = nowDate.getTime();
		}
		catch (ParseException e){
			Log.d("DateUtil", "Failed to Parse Programs End Date " + program.getEnds_at());
		}
		
		res = end - now;
		return res;
	}

	/**
	 * The deprecated Date getters compare year, month and day of month in the default time zone.
	 */
	public static boolean isDateToday(Date date){
		Date now = new Date();
		return now.getYear() == date.getYear() && now.getMonth() == date.getMonth() && now.getDate() == date.getDate();
	}
	
	public static boolean isProgramsOnRequestedTime(APProgram program, Date date){
		boolean res = false;
		
		try {
			Date start = DateUtil.parseServerDate(program.getStarts_at());
			Date end   = DateUtil.parseServerDate(program.getEnds_at());
			res = date.after(start) && date.before(end);
		} catch (ParseException e) {}
		return res;
	}
	
	//  -- ISO8601 date Parser --
	
	public static Date ISO8601parse(String datestring) throws ParseException {
        // Expects a trailing Z or a six-character offset. The offset gets a GMT prefix so that z
        // can read it: "2014-06-04T15:10:00+02:00" becomes "2014-06-04T15:10:00GMT+02:00". Strings
        // under six characters throw from substring, not ParseException.
        java.text.SimpleDateFormat df = datestring.contains(".") ? 
				new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz") : 
				new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        if(datestring.endsWith("Z")){
        	datestring = datestring.substring(0, datestring.length() - 1) + "GMT-00:00";
        } else {
        	datestring = datestring.substring(0, datestring.length() - 6)  
    				 + "GMT" + datestring.substring(datestring.length() - 6, datestring.length());
        }
        return df.parse(datestring);
	}
	
	/**
	 * If the UTC zone prints as UTC, the replace gives a GMT+00:00 tail. The cut then drops those
	 * nine characters and appends the last six, so the result ends in +00:00.
	 */
	public static String ISO8601toString(Date date){
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String res = df.format(date);
		res = res.replaceAll("UTC", "GMT+00:00");
		res = res.substring(0, res.length() - 9) + res.substring(res.length() - 6, res.length());
		return res;
	}
	
	// with this method you can parse dates from server
	
	private static final List<java.text.DateFormat> dateFormatList = Arrays.asList(
        programDF,
        DateFormatTISO8601Extended
    );
	
	/**
	 * programDF is tried before the extended ISO format, and the first success is returned. If
	 * both throw, ISO8601parse decides, and its ParseException reaches the caller.
	 */
	public static Date parseServerDate(String datestring) throws ParseException {
		Date res = null;
		
		for(java.text.DateFormat df : dateFormatList){
			try{
				res = df.parse(datestring);
			} catch(ParseException e){
				continue;
			}
			return res;
		}

		if(res == null){
			res = ISO8601parse(datestring);
		}

		return res;
	}


	
	/**
	 * Returns -1 for empty or unparseable input.
	 */
	public static long getServerDateAsLong(String datestring){
		long res = -1;
		if(!StringUtil.isEmpty(datestring)){
			try {
				Date d = parseServerDate(datestring);
				res = d.getTime();
			} catch (ParseException e) {}
		}
		return res;
	}

    /**
     * Parses with challengeDF first (milliseconds and an offset without a colon); any other string
     * is parsed with parseServerDate, so its result matches getServerDateAsLong.
     */
    public static long getChallengeDateAsLong(String datestring){
        long res = -1;
        if(!StringUtil.isEmpty(datestring)){
            try {
                res = challengeDF.parse(datestring).getTime();
            } catch (ParseException e) {
                try {
                    Date d = parseServerDate(datestring);
                    res = d.getTime();
                } catch (ParseException e2) {}
            }
        }
        return res;
    }
	
	/**
	 * Z formats the current instant in the default zone, and the number without its plus sign is
	 * split into hours and minutes. +0200 gives 7200000. -0530 reads as -530, giving -5 h and -30
	 * min, so the result is -19800000.
	 */
	public static long getTimezoneOffsetInMilis(){
        long offset;
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date d = mCalendar.getTime();
        
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("Z");
        
        String formattedOffset = sdf.format(d);
        int firstTwo = (Integer.valueOf(formattedOffset.replace("+","")))/100;
        int lastTwo = Integer.valueOf(formattedOffset.replace("+",""))%100;
        
        offset = ((firstTwo * 3600) + (lastTwo * 60))*1000;
        return offset;
	}
}
