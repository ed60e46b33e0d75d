package com.cyvevio.seller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.StubBackend;

/** Starts the stand-in backend on a free port of this machine and points the app's qianxun.root at it. */
public final class TestBackend {

	private static StubBackend backend;
	private static int port;

	/** A backend with fresh seed data, on the port the app was pointed at. */
	public static synchronized StubBackend fresh() throws Exception {
		if (backend != null) {
			backend.stop();
		}
		backend = StubBackend.start(port);
		port = backend.port();
		System.setProperty("qianxun.root", "http://127.0.0.1:" + port + "/qianxun/");
		return backend;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
