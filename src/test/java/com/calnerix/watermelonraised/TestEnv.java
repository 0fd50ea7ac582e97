package com.calnerix.watermelonraised;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Test harness: one stub server per test class loader, started on a free loopback port, with
 * the server setting pointed at it before any app class reads it; a wait for AsyncTasks; and the
 * helpers the test classes share: the next screen an activity starts, texts by id and TextViews by
 * what they say (HUD messages included), list rows, the XListView footer and a pull gesture.
 */
public final class TestEnv {

	/**
	 * Static and never reset: one server serves every test that runs in this class loader.
	 */
	private static StubServer server;

	private TestEnv() {
	}

	/**
	 * Synchronized, so two first callers cannot start two servers.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			// Port 0 lets the system pick a free port. baseUrl() then carries the port that was
			// actually picked.
			server = StubServer.start(0);
			// Set once, just after the start. Call server() before building any activity, or an
			// app class may read the setting before it is set.
			System.setProperty("watermelonraised.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (background tasks go on meanwhile). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The limit is 15 s of wall-clock time. AsyncTask work runs on real threads and only
		// finishes as fast as they do.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// idle() runs what is queued on the main looper, such as an AsyncTask's onPostExecute.
			// The condition usually turns true there, so it is checked after the idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				// The 10 ms pause gives background threads time to post their results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// ---------------------------------------------------------------- screens

	/** Waits until the activity has started another one and takes the Intent it started. */
	public static Intent waitForStart(Activity from) {
		final Intent[] started = new Intent[1];
		// A one-slot array lets the lambda keep the Intent. getNextStartedActivity removes the
		// Intent it returns, so this is the only copy.
		waitUntil("next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The Intent the activity started next, which must name this screen. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent next = waitForStart(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen built from this Intent and set up (created, started, resumed, visible). */
	public static <T extends Activity> T build(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started next, which must be this one, built from its Intent. */
	public static <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
		return build(screen, started(from, screen));
	}

	// ---------------------------------------------------------------- texts

	/** The text of the activity's TextView with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id inside root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether a TextView with exactly this text is on the activity's screen (HUD messages included). */
	public static boolean shows(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text, true) != null;
	}

	/** The TextView in the activity's window holding exactly this text, shown or not; or null. */
	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text, false);
	}

	/** The TextView inside root holding exactly this text, shown or not; or null. */
	public static TextView findText(View root, String text) {
		return findText(root, text, false);
	}

	/**
	 * The first TextView inside root (root included) holding exactly this text, or null; with
	 * onlyShown, only a TextView that is on the screen counts.
	 */
	public static TextView findText(View root, String text, boolean onlyShown) {
		// The whole text must match exactly; a text that merely contains it does not count. Root
		// is checked before its children, so the outermost match wins, depth first.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& (!onlyShown || root.isShown())) {
			return (TextView) root;
		}
		// A view that is not a ViewGroup has no children, so the loop is skipped.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) root).getChildAt(i), text, onlyShown);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- lists

	/** The view of the list's row at this position (header and footer rows counted). */
	public static View row(ListView list, int position) {
		// Builds a new view for the row (convertView null), not the one on the screen. Position 0
		// is the first header row.
		return list.getAdapter().getView(position, null, list);
	}

	/** The adapter behind an XListView's header and footer rows: its data rows only. */
	public static ListAdapter rows(ListView list) {
		// If the list has no header or footer rows, its adapter is not a HeaderViewListAdapter and
		// this cast throws.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the XListView's footer (its last row), which loads the next page. */
	public static void loadMore(ListView list) {
		// The footer is the last position. Its first child carries the click listener.
		ViewGroup footer = (ViewGroup) row(list, list.getAdapter().getCount() - 1);
		footer.getChildAt(0).performClick();
	}

	/** A finger pulls the view down (distance > 0) or up (distance < 0) and lets go. */
	public static void pull(View view, int distance) {
		long time = SystemClock.uptimeMillis();
		// Fixed start at x 50, y 300. For distance 200, ten moves 10 ms apart reach y 320, 340,
		// ... 500, and the finger lifts at 500 after 200 ms. Integer division truncates, so
		// distance -55 moves -5 on the first step.
		int y = 300;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(
					MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y + distance * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 50, y + distance, 0));
	}
}
