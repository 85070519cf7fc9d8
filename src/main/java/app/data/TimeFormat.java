/*
 * Formats dates, times and durations for display, and converts between day, hour and minute values
 * and millisecond counts. Clock formatting follows the system 12/24-hour setting read through
 * is24HourFormat, which formatHourMinute and formatDateTime consult. splitMillis fills an int[3]
 * at the positions named by dayIndex, hourIndex and minuteIndex, and it inverts toMillis for spans
 * that cross no daylight-saving change.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

// date/time formatting and calculating
public abstract class TimeFormat {
	/**
	 * Positions in the array returned by splitMillis.
	 */
	public static int hourIndex=1;
	public static int minuteIndex=2;
	public static int dayIndex=0;

	//	returns 24 hour format
	public static boolean is24HourFormat(final Context context) {
		// 24-hour is the default; only an explicit system value of 12 switches to 12-hour, and a
		// missing setting leaves it at 24.
		boolean is24Hour=true;
	    try { 
	    	if (Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24) == 12) 
	    		is24Hour=false;	    	 
	    } catch (Settings.SettingNotFoundException e) {
	    	// if not found set to 24 hour	    	
	    }
	    	
	  return is24Hour;
	}

	/**
	 * Rounds to the nearest multiple of roundingValue, with a tie threshold of roundingValue/2
	 * using integer division. For 15, minute 36 has a remainder of 6 < 7 and becomes 30, and
	 * minute 37 becomes 45. Minute 53 becomes 60, which the lenient Calendar rolls into the next
	 * hour. A roundingValue of 0 throws ArithmeticException.
	 */
	public static void roundMinutes(Calendar calendar, int roundingValue) {
		int tempValue=calendar.get(Calendar.MINUTE) / roundingValue;
		if ((calendar.get(Calendar.MINUTE) % roundingValue)< roundingValue/2) {
			calendar.set(Calendar.MINUTE, tempValue*roundingValue);
		} else calendar.set(Calendar.MINUTE, (tempValue+1)*roundingValue);
    }

	//	returns formatted hours and minutes
    public static String formatHourMinute(final Context context, final int hour, final int minute) {
    	String result="";
    	if (is24HourFormat(context)) {

    		// The hour is not padded and the minute is padded to two digits, so 9 and 5 give
    		// "9:05".
    		if (minute<10) result=hour+":0"+minute;
    		else result=hour+":"+minute;

    	} else {
    		// Sets today's calendar to the given hour so it can derive HOUR and AM_PM. HOUR is 0
    		// at noon, so noon is printed from the raw hour; 13:07 gives "1:07 p", and 12:30 gives
    		// "12:30 p".
    		Calendar calendar=Calendar.getInstance();
    		calendar.set(Calendar.HOUR_OF_DAY, hour);
    		calendar.set(Calendar.MINUTE, minute);

    		if (hour!=12) result=calendar.get(Calendar.HOUR)+":";
    		else result=hour+":";

    		if (minute<10) result+="0"+minute;
    		else result+=minute; 

    		// The AM marker is two spaces, and PM is " p".
    		if (calendar.get(Calendar.AM_PM)==Calendar.AM) result+="  ";
    		else result+=" p"; 
    	}

    	return result;
    }

	//	returns formatted date and time
	public static String formatDateTime(final Context context, final Calendar calendar) {
		String result="";

		if (is24HourFormat(context)) {
			// The layout is the unpadded day of month, the locale's abbreviated month, the year
			// and two spaces, followed by formatHourMinute's output.
			result=String.format(Locale.getDefault(),"%te %tb %tY  ", calendar, calendar, calendar)+ formatHourMinute(
					context,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE) );
		} else {
			if (calendar.get(Calendar.AM_PM)== Calendar.AM) {
				result=String.format(Locale.getDefault(),"%te %tb %tY  ", calendar, calendar, calendar)+ formatHourMinute(
						context,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE) );
			} else {
				result=String.format(Locale.getDefault(),"%te %tb %tY  ", calendar, calendar, calendar)+ formatHourMinute(
						context,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE) );
			}
		}

		return result;
	}

	//	returns formatted hours and minutes
	public static String formatTime(final Context context, final Calendar calendar) {
		String result="";
		result=formatHourMinute(
				context, 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE));
		return result;
	}

	//  returns formatted date
	public static String formatDate(final Context context, final Calendar calendar) {
		// Same day, month and year layout as formatDateTime, without the time or trailing spaces.
		String result=String.format(Locale.getDefault(),"%te %tb %tY", calendar, calendar, calendar);
		return result;
	}

	/**
	 * Adds the fields to a Calendar at epoch 0 in the default time zone. For example, 1, 2 and 30
	 * give 86400000 + 7200000 + 1800000 = 95400000 unless a daylight-saving change in that zone
	 * falls within the span.
	 */
	public static long toMillis(final int dayNr, final int hour, final int minute) {
        final Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(0);
		calendar.add(Calendar.DAY_OF_MONTH, dayNr);
		calendar.add(Calendar.HOUR_OF_DAY, hour);
		calendar.add(Calendar.MINUTE, minute);
		long result=calendar.getTimeInMillis();
		return result;
	}

	/**
	 * For example, 95400000 gives 1 day, a remainder of 9000000 which is 2 hours, and a remainder
	 * of 1800000 which is 30 minutes. Seconds and milliseconds are discarded, and negative input
	 * gives negative parts.
	 */
	public static int[] splitMillis(final long millis) {
		final int[] result=new int[3];

		result[dayIndex]= (int) (millis / (1000 * 60 * 60 * 24));
		long remainder=(millis % (1000 * 60 * 60 * 24) );
	    result[hourIndex]= (int) (remainder / (1000 * 60 * 60));
	    remainder=remainder % (1000 * 60 * 60);
	    result[minuteIndex]= (int) (remainder / (1000 * 60));

        return result;
	}

	/**
	 * Builds text from whole days, hours and minutes. For example, 90000000 ms is 1 day plus
	 * 3600000 ms, giving "1", the day string, a space, then "1" and the hour string. Minutes are
	 * appended after a leading space with no space before their unit, and anything under one
	 * minute yields an empty string.
	 */
	public static String formatDuration(final Context context, final long duration) {
    	String result="";
        final Calendar calendar=Calendar.getInstance();
    	calendar.setTimeInMillis(duration);
    	long days=duration / (1000 * 60 * 60 * 24);
    	long remainder=(duration % (1000 * 60 * 60 * 24) );
    	long hours=remainder / (1000 * 60 * 60);	    	
    	long minutes=remainder % (1000 * 60 * 60);
    	minutes=minutes / (1000 * 60);

    	// Exactly one day uses the singular resource; more than one uses the plural.
    	if (days==1) {
    		result=days+" "+context.getResources().getString(R.string.day);
    	} else if (days>1) {
    		result=days+" "+context.getResources().getString(R.string.days);
    	}
    	if (result.length()>0 && (hours>0 || minutes>0)) {
    		result+=" ";
    	}
    	if (hours>0) {
    		result+=hours+" "+context.getResources().getString(R.string.hour);
    	}
    	if (minutes>0) {
    		result+=" "+minutes+context.getResources().getString(R.string.minute);
    	}
		
    	return result;    	
    }

	public static String formatDayName(final Context context, final Calendar calendar) {
		// Takes the locale's short weekday name and keeps only its first two letters, the first
		// upper-cased and the second lower-cased.
		String result=(String.format(Locale.getDefault(),"%ta", calendar, calendar)).substring(0, 1).toUpperCase();
    	if ((String.format(Locale.getDefault(),"%ta", calendar, calendar)).length()>1)
    		result+=(String.format(Locale.getDefault(),"%ta", calendar, calendar)).substring(1, 2).toLowerCase();
		
    	return result;    	
    }


	public static String formatMonthName(final Calendar calendar) {
		// The locale's abbreviated month name with its first letter upper-cased; a one-character
		// result is returned unchanged.
		String result = (String) DateFormat.format("MMM", calendar);
        if (result.length()>1) {
        	String firstLetter=result.substring(0, 1).toUpperCase(Locale.getDefault());
        	String tempValue=result.substring(1);
	    	result=firstLetter+tempValue;
        }
        return result;
    }


}
