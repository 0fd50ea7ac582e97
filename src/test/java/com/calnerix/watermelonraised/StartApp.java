/*
 * Runs the app's start screen for a look rather than a check. It builds MainActivity against the
 * stub server and waits until the recommend list has data rows. It then prints every text visible
 * on screen, draws the window into a PNG under target/ and stops the server.
 */
package com.calnerix.watermelonraised;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.watermelonraised.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stub server on a free loopback port, MainActivity opened against
 * it, the texts on the screen printed and a screenshot saved to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Calling server() first matters: it sets the watermelonraised.server property that the
		// app reads while MainActivity is being built.
		System.out.println("stub server: " + TestEnv.server().baseUrl());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView recommend = (ListView) main.findViewById(R.id.fragment_recommend);
		// waitUntil keeps idling the main looper for up to 15 seconds, so the list's load lands
		// before any text is read or pixels are drawn.
		TestEnv.waitUntil("home list", () -> recommend.getAdapter().getCount() > 2);
		View decor = main.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		System.out.println("screen texts:" + texts);
		// The bitmap takes the decor view's laid-out size; with NATIVE graphics the draw below
		// fills it with real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/start-screen.png");
		try (OutputStream os = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
		TestEnv.server().stop();
	}

	/**
	 * Walks the tree depth-first and stops at any view that is not VISIBLE or has no part on
	 * screen, so hidden subtrees add nothing. Each non-empty TextView adds one indented line, in
	 * tree order.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
