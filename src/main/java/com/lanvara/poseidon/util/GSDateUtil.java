/*
 * Formats the current time with a caller's pattern and names today's weekday in Chinese.
 */
package com.lanvara.poseidon.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Today's date in the device's time zone.
 */
public class GSDateUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	public static String getFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getDayOfWeekInChinese() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the array
		// index; Monday is 2, which gives index 1.
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}
}
