/*
 * Keeps one StubBackend for the test JVM and points the app at it through the qianxun.root system
 * property. fresh restarts it with new seed data. login and idleUntil turn UserAction's
 * asynchronous callbacks into blocking calls by pumping Robolectric's main looper.
 */
package com.cyvevio.seller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.StubBackend;

/** Starts the stand-in backend on a free port of this machine and points the app's qianxun.root at it. */
public final class TestBackend {

	private static StubBackend backend;
	/**
	 * This starts at 0. After the first start it holds the backend's port, so every later fresh
	 * call restarts on the port the app's root already names.
	 */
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

	/** An account as the login screen fills it in. */
	public static User account(String phone, String password) {
		User user = new User();
		user.setUserName(phone);
		user.setPassword(password);
		user.setClientId("1111111");
		user.setRegistrationId("tempId");
		user.setVersion("1111111");
		return user;
	}

	/** Logs in through the app's UserAction and answers its error code; 0 leaves the user in QXApplication. */
	public static int login(String phone, String password) throws Exception {
		// MIN_VALUE marks "not answered yet", since 0 is the success code the tests expect.
		final int[] code = { Integer.MIN_VALUE };
		new UserAction(RuntimeEnvironment.getApplication()).login(false, account(phone, password),
				(errorCode, user, extra, dialog) -> code[0] = errorCode);
		idleUntil(() -> code[0] != Integer.MIN_VALUE);
		return code[0];
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 10000 ms. Each round idles the main looper to run posted callbacks, then
		// sleeps 10 ms so background request threads can answer.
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
