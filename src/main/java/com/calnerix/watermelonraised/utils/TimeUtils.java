/*
 * Turns a timestamp into a short Chinese display string relative to now, and tests whether a
 * timestamp is more than four hours earlier on the same day. String inputs go through
 * changeDateType, which reads either a slash-separated date-time or a numeric epoch in seconds or
 * milliseconds, then pass to checkDate(long, boolean). Day gaps are counted only within the same
 * calendar year.
 */
package com.calnerix.watermelonraised.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 根据与当前时间的差距格式化时间
	 */
	public static String checkDate(long date, boolean isShowMin) {
		// Times at or after now keep this default.
		String result = "刚刚";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
		Calendar cal_now = Calendar.getInstance();
		Calendar cal_in = Calendar.getInstance();
		cal_in.setTime(new Date(date));
		if (cal_in.before(cal_now)) {
			// The day gap counts calendar days within the year; an earlier year falls to the
			// default case.
			int date_before = cal_now.get(Calendar.YEAR) != cal_in.get(Calendar.YEAR) ? -1
					: cal_now.get(Calendar.DAY_OF_YEAR) - cal_in.get(Calendar.DAY_OF_YEAR);
			// With minutes off, a same-day time falls to the default branch, so today at 09:00
			// prints as "MM月dd日 09:00".
			if (!isShowMin) {
				if (date_before == 0) {
					date_before = -1;
				}
			}
			switch (date_before) {
			case 0:
				// Uses clock-hour fields, not elapsed time: 10:59 against 11:01 gives 1, so the
				// clock time prints rather than minutes.
				int hours_before = Math.abs(cal_now.get(Calendar.HOUR_OF_DAY)
						- cal_in.get(Calendar.HOUR_OF_DAY));
				if (hours_before < 1) {
					int minute_before = Math.abs(cal_now.get(Calendar.MINUTE)
							- cal_in.get(Calendar.MINUTE));
					// A gap of 2 or 3 minutes gives e.g. "2分钟前"; 4 or more within the same clock
					// hour gives the time.
					if (minute_before <= 1) {
						result = "刚刚";
					} else if (minute_before > 1 && minute_before <= 3) {
						result = minute_before + "分钟前";
					} else {
						result = sdf.format(cal_in.getTimeInMillis());
					}
				} else {
					result = sdf.format(cal_in.getTimeInMillis());
				}
				break;
			case 1:
				result = "昨天" + sdf.format(cal_in.getTimeInMillis());
				break;
			case 2:
				result = "前天" + sdf.format(cal_in.getTimeInMillis());
				break;
			default:
				// Positive only when the year differs, so the year is shown; same-year gaps of 3
				// or more days use month and day.
				int earlier_year = cal_now.get(Calendar.YEAR)
						- cal_in.get(Calendar.YEAR);
				if (earlier_year > 0) {
					sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
							Locale.CHINESE);
				} else {
					sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINESE);
				}
				result = sdf.format(cal_in.getTimeInMillis());
				break;
			}
		}
		return result;
	}

	public static String checkDate(String date) {
		long getdate = changeDateType(date);
		return checkDate(getdate, true);
	}

	public static String checkDateWithOutMin(String date) {
		long getdate = changeDateType(date);
		return checkDate(getdate, false);
	}

	/**
	 * Passes true, so it behaves exactly like checkDate(String).
	 */
	public static String checkDateWithOutMin2(String date) {
		long getdate = changeDateType(date);
		return checkDate(getdate, true);
	}

	private static Long changeDateType(String date) {
		Long time;
		// Parse failure yields 0, the epoch, which formats with its year; otherwise the text must
		// be digits or Long.parseLong throws, and up to 11 digits are padded with "000".
		if (date.contains("/")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss", Locale.CHINESE);
				time = sdf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				time = 0L;
			}
		} else {
			// 秒级时间戳补齐为毫秒
			time = Long.parseLong(date.length() <= 11 ? (date + "000") : date);
		}
		return time;
	}

	public static boolean checkLocationDate(String date) {
		boolean result = false;
		Calendar cal_now = Calendar.getInstance();
		Calendar cal_in = Calendar.getInstance();
		// Expects milliseconds; unlike changeDateType there is no seconds padding, and non-numeric
		// text makes Long.valueOf throw.
		cal_in.setTime(new Date(Long.valueOf(date)));
		// 同一天内早于当前时间超过4小时则返回 true
		if (cal_in.before(cal_now)) {
			// The day gap counts calendar days within the year; an earlier year falls to the
			// default case.
			int date_before = cal_now.get(Calendar.YEAR) != cal_in.get(Calendar.YEAR) ? -1
					: cal_now.get(Calendar.DAY_OF_YEAR) - cal_in.get(Calendar.DAY_OF_YEAR);
			switch (date_before) {
			case 0:
				int hours_before = Math.abs(cal_now.get(Calendar.HOUR_OF_DAY)
						- cal_in.get(Calendar.HOUR_OF_DAY));
				// Clock hours again: 08:59 to 13:00 counts 5 and returns true, while 09:00 to
				// 13:59 counts 4 and returns false.
				if (hours_before > 4) {
					result = true;
				}
				break;
			default:
				break;
			}
		}
		return result;
	}

}
