package com.allanor.nettrmp.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Every text form is "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class MyTimeUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Now, moved by offset minutes: getNow(0) is now, getNow(-10) ten minutes ago.
	 */
	public static Date getNow(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, offset);
		return calendar.getTime();
	}

	/**
	 * The text form of date, e.g. "2024-03-05 14:07:09"; null gives null.
	 */
	public static String GetStringFromDate(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(FORMAT, Locale.US).format(date);
	}

	/**
	 * Reads the text form made by GetStringFromDate; null or unreadable text gives null.
	 */
	public static Date GetDateFromString(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT, Locale.US).parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The text form of a time in milliseconds since the epoch.
	 */
	public static String formatDateAndTime(long millis) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(millis));
	}
}
