/*
 * Logs in through TestBackend.login on a fresh backend. The right password answers 0 and leaves
 * the user in QXApplication and in the auto_login and lastuser preferences, and the saved text
 * holds the token. A wrong password answers -1.
 */
package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestBackend.fresh();
		// The preferences are read through the Robolectric application context, the same one the
		// login wrote to.
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void rightPasswordLogsInAndIsRemembered() throws Exception {
		assertEquals(0, TestBackend.login("13800138000", "123456"));
		User user = QXApplication.getCurrentUser();
		assertEquals("13800138000", user.getUserName());
		assertTrue(user.getToken().length() > 0);
		assertTrue(PreferencesUtils.getBoolean(context, "auto_login", false));
		assertTrue(PreferencesUtils.getString(context, "lastuser").contains(user.getToken()));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		assertEquals(-1, TestBackend.login("13800138000", "wrong"));
	}
}
