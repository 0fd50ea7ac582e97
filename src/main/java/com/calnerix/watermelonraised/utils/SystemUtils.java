package com.calnerix.watermelonraised.utils;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * Small helpers used across the app: the debug log and the mobile number check.
 */
public class SystemUtils {

	private static final String TAG = "watermelonraised";

	/** Mainland mobile numbers: 11 digits, "1" then 3-9, then nine more digits. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Writes msg to the debug log (tag "watermelonraised"); null is logged as "null".
	 */
	public static void print(String msg) {
		// Log.d rejects a null message, so msg is turned into text first.
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * True for an 11-digit mobile number starting with 1 and a second digit 3-9, e.g.
	 * "13812345678"; surrounding spaces are not accepted. Null gives false.
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		// matches() needs the whole string to fit, so "+8613812345678" or numbers with spaces or
		// dashes fail.
		return MOBILE.matcher(mobile).matches();
	}
}
