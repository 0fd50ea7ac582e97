package com.calnerix.watermelonraised;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnerix.watermelonraised.utils.TimeUtils;
import com.calnerix.watermelonraised.utils.base64.Base64Encrypt;
import com.calnerix.watermelonraised.view.DashedVerticalLine;
import com.calnerix.watermelonraised.view.DashedVerticalWhiteLine;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The helpers the code offers: TimeUtils' date texts, Base64Encrypt, the dashed line views. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static final String FULL = "%1$tY年%1$tm月%1$td日 %1$tH:%1$tM";
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * Taken when each test instance is built and put back after every test, since the tests change
	 * the default zone.
	 */
	private final TimeZone saved = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(saved);
	}

	/**
	 * TimeUtils reads the wall clock. A default time zone whose offset makes local "now" fall at
	 * 12:30:00 on the 15th keeps each case clear of hour, day, month and year edges; returns now.
	 */
	private static long pinLocalNoonOnThe15th() {
		long now = System.currentTimeMillis();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(now);
		Calendar target = (Calendar) utc.clone();
		target.set(Calendar.DATE, 15);
		target.set(Calendar.HOUR_OF_DAY, 12);
		target.set(Calendar.MINUTE, 30);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		// With offset = target - now, local time is exactly 12:30:00.000 on the 15th of the
		// current UTC month. The offset can be many days, at most about 16.5 days ≈ 1.43e9 ms,
		// which fits in an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "TEST"));
		return now;
	}

	@Test
	public void timeTextsFollowTheGapToNow() {
		long now = pinLocalNoonOnThe15th();
		// A time after now shows 刚刚.
		assertEquals("刚刚", TimeUtils.checkDate(now + HOUR, true)); // not before now
		assertEquals("刚刚", TimeUtils.checkDate(now - MINUTE, true));
		assertEquals("3分钟前", TimeUtils.checkDate(now - 3 * MINUTE, true));
		assertEquals(hhmm(now - 10 * MINUTE), TimeUtils.checkDate(now - 10 * MINUTE, true));
		assertEquals(hhmm(now - 2 * HOUR), TimeUtils.checkDate(now - 2 * HOUR, true));
		// One day and one hour back is 11:30 on the 14th, yesterday.
		assertEquals("昨天" + hhmm(now - DAY - HOUR), TimeUtils.checkDate(now - DAY - HOUR, true));
		// Two days back is 12:30 on the 13th, so 前天.
		assertEquals("前天" + hhmm(now - 2 * DAY), TimeUtils.checkDate(now - 2 * DAY, true));
		// Ten days back is the 5th of the same month: month and day without the year.
		long tenDays = now - 10 * DAY;
		assertEquals(field(tenDays, "%1$tm月%1$td日 %1$tH:%1$tM"), TimeUtils.checkDate(tenDays, true));
		// a month earlier shows its date, on the same day of month and on the day before it
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 15);
		// Day 15 equals today's day of month, so only the month tells them apart. Only the end of
		// the text is checked.
		for (int day : new int[] { 15, 14 }) {
			c.set(Calendar.DATE, day);
			String text = TimeUtils.checkDate(c.getTimeInMillis(), true);
			assertTrue(text, text.endsWith(field(c.getTimeInMillis(), "%1$tm月%1$td日 09:15")));
		}
		c.setTimeInMillis(now);
		// The 5th of the month a year back shows the full date with the year.
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.DATE, 5);
		long lastYear = c.getTimeInMillis();
		assertEquals(field(lastYear, FULL), TimeUtils.checkDate(lastYear, true));
		// without minutes a time of today is shown as a date
		long earlier = now - 2 * HOUR;
		assertEquals(field(earlier, "%1$tm月%1$td日 %1$tH:%1$tM"),
				TimeUtils.checkDateWithOutMin(String.valueOf(earlier)));
		// the same-day check: more than 4 hours earlier today
		assertTrue(TimeUtils.checkLocationDate(String.valueOf(now - 5 * HOUR)));
		assertFalse(TimeUtils.checkLocationDate(String.valueOf(now - HOUR)));
	}

	@Test
	public void timeStringsInSecondsAndSlashFormat() {
		long now = pinLocalNoonOnThe15th();
		// a timestamp in seconds is padded to milliseconds
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.DATE, 5);
		// The Unix time in seconds is passed as a string; the expected text is built from seconds
		// × 1000.
		long seconds = c.getTimeInMillis() / 1000;
		assertEquals(field(seconds * 1000, FULL), TimeUtils.checkDate(String.valueOf(seconds)));
		// "yyyy/MM/dd HH:mm:ss" is read as local time
		assertEquals("2014年05月05日 08:05", TimeUtils.checkDate("2014/05/05 08:05:09"));
		// a "/" text that does not parse is the epoch
		assertEquals(TimeUtils.checkDate("0"), TimeUtils.checkDate("13/2014/xx"));
	}

	@Test
	public void base64RoundTripAndNull() throws Exception {
		assertEquals("YWJj", Base64Encrypt.getBASE64("abc"));
		String text = "西瓜众筹 watermelon 2015!";
		byte[] decoded = Base64Encrypt.getByteArrFromBase64(Base64Encrypt.getBASE64(text));
		assertEquals(text, new String(decoded, StandardCharsets.UTF_8));
		// The bytes hold the extremes 0, -1, 127 and -128, the newline and carriage return bytes
		// (10, 13), and '=' (61).
		byte[] bytes = { 0, -1, 127, -128, 10, 13, 61 };
		String coded = Base64Encrypt.getBASE64_byte(bytes);
		assertFalse(coded.contains("\n"));
		assertArrayEquals(bytes, Base64Encrypt.getByteArrFromBase64(coded));
		assertNull(Base64Encrypt.getBASE64(null));
		assertNull(Base64Encrypt.getBASE64_byte(null));
		assertNull(Base64Encrypt.getByteArrFromBase64(null));
		// text that cannot be Base64 (one character left over) is refused
		assertThrows(IllegalArgumentException.class, () -> Base64Encrypt.getByteArrFromBase64("YWJjZ"));
	}

	/** At xhdpi (density 2) a 2dp dash is 4 px: 4 px drawn, 4 px left blank, down the view. */
	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dashedLinesDrawDashesOf2dp() {
		Context context = RuntimeEnvironment.getApplication();
		View[] lines = { new DashedVerticalLine(context), new DashedVerticalWhiteLine(context) };
		int[] colors = { context.getResources().getColor(R.color.gray_eight),
				context.getResources().getColor(R.color.white) };
		for (int l = 0; l < lines.length; l++) {
			Bitmap drawn = draw(lines[l], 4, 20);
			for (int y = 0; y < 20; y++) {
				// the stroke is centred on x = 0, so the left half of the view is drawn
				assertEquals("row " + y, (y / 4) % 2 == 0 ? colors[l] : 0, drawn.getPixel(1, y));
				assertEquals(0, drawn.getPixel(3, y));
			}
			// a view 5 px tall or less draws nothing
			Bitmap tiny = draw(lines[l], 4, 5);
			for (int y = 0; y < 5; y++) {
				assertEquals(0, tiny.getPixel(1, y));
			}
		}
	}

	private static Bitmap draw(View view, int width, int height) {
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static String hhmm(long time) {
		return field(time, "%1$tH:%1$tM");
	}

	private static String field(long time, String format) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Formats in the current default zone, so the pinned zone applies to the expected texts
		// too.
		return String.format(format, c);
	}
}
