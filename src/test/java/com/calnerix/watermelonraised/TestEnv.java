package com.calnerix.watermelonraised;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test harness: one stub server per test class loader, started on a free loopback port, with
 * the server setting pointed at it before any app class reads it; and a wait for AsyncTasks.
 */
public final class TestEnv {

	private static StubServer server;

	private TestEnv() {
	}

	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("watermelonraised.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (background tasks go on meanwhile). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
