package com.allanor.nettrmp.android.util;

import java.util.List;

public class CommonUtil {

	/**
	 * True when the list is null or holds nothing.
	 */
	public static boolean isNullCollect(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * A time in milliseconds as the date-time text sent to the server, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String longToStr(long millis) {
		return MyTimeUtils.formatDateAndTime(millis);
	}
}
