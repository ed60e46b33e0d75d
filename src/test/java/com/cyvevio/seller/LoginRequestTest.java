package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

	private Context context;
	private final int[] code = { Integer.MIN_VALUE };
	private final User[] result = new User[1];

	@Before
	public void setUp() throws Exception {
		TestBackend.fresh();
		context = RuntimeEnvironment.getApplication();
	}

	private void login(String password) throws Exception {
		User user = new User();
		user.setUserName("13800138000");
		user.setPassword(password);
		user.setClientId("1111111");
		user.setRegistrationId("tempId");
		user.setVersion("1111111");
		new UserAction(context).login(false, user, new ResultListener<User>() {
			public void onResult(int errorCode, User t, Object extra, ProgressDialog dialog) {
				code[0] = errorCode;
				result[0] = t;
			}
		});
		TestBackend.idleUntil(() -> code[0] != Integer.MIN_VALUE);
	}

	@Test
	public void rightPasswordLogsInAndIsRemembered() throws Exception {
		login("123456");
		assertEquals(0, code[0]);
		assertEquals("13800138000", result[0].getUserName());
		assertTrue(result[0].getToken().length() > 0);
		assertTrue(PreferencesUtils.getBoolean(context, "auto_login", false));
		assertTrue(PreferencesUtils.getString(context, "lastuser").contains(result[0].getToken()));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		login("wrong");
		assertEquals(-1, code[0]);
	}
}
