package com.ralderex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Formats the second or millisecond timestamps that the servers and the watch report. */
public class ConvertUtil {

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** Seconds to "HH:mm". */
	public static String convertToTime(long secs) {
		return format("HH:mm", secs * 1000);
	}

	/** Seconds to "yyyy-MM-dd". */
	public static String convertToDate(long secs) {
		return format("yyyy-MM-dd", secs * 1000);
	}

	/** Seconds to "MM-dd HH:mm" for the chat's date rows. */
	public static String converToTimeLineDate(long ts) {
		return format("MM-dd HH:mm", ts * 1000);
	}

	/** Seconds to "HH:mm:ss". */
	public static String convertToT(long secs) {
		return format("HH:mm:ss", secs * 1000);
	}

	/** Milliseconds to the "yyyy-MM-dd" day of the location history. */
	public static String convertToHistory(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** {year, month (1-based), day} of today. */
	public static int[] getPhoneToday() {
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** A weekday bit mask (bit 0 Monday ... bit 6 Sunday) to its day names. */
	public static String num2day(int days) {
		if ((days & 0x7f) == 0x7f) {
			return "每天";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DAYS.length; i++) {
			if ((days & (1 << i)) != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(DAYS[i]);
			}
		}
		return sb.toString();
	}
}
