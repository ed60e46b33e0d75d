package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;

import backend.StubBackend;

/** Log in, register, forgotten password, log out and double back, each from its screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.fresh();
	}

	@Test
	public void logInActsOnTheReviewStatus() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800138001", "123456");
		TestBackend.idleUntil(() -> "未审核，请耐心等待!".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "13800138002", "123456");
		TestBackend.idleUntil(() -> "审核未通过!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		logIn(login, "13800138000", "123456");
		next(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "", "123456");
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog && shows("用户名不能为空！"));
		logIn(login, "13800138000", "");
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog && shows("密码不能为空！"));
		logIn(login, "13800138000", "wrong");
		TestBackend.idleUntil(() -> shows(login.getString(R.string.error_2)));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeredWindowWaitsForReview() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.top_bar_right);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
		String code = textedCode(reg, "13900139000");
		type(reg, R.id.verifycode, code.equals("0000") ? "1111" : "0000");
		click(reg, R.id.verify_commit);
		TestBackend.idleUntil(() -> shows(reg.getString(R.string.error_6)));
		assertEquals(View.GONE, reg.findViewById(R.id.register_step2).getVisibility());
		type(reg, R.id.verifycode, code);
		click(reg, R.id.verify_commit);
		TestBackend.idleUntil(() -> reg.findViewById(R.id.register_step2).getVisibility() == View.VISIBLE);
		type(reg, R.id.name, "王五");
		pick((EditText) reg.findViewById(R.id.school), "东山理工学院");
		pick((EditText) reg.findViewById(R.id.canteen), "北区饭堂");
		pick((EditText) reg.findViewById(R.id.school), "南湖大学");
		assertEquals("", ((EditText) reg.findViewById(R.id.canteen)).getText().toString());
		pick((EditText) reg.findViewById(R.id.canteen), "第二饭堂");
		type(reg, R.id.window_name, "王记面馆");
		type(reg, R.id.pwd, "abc123");
		type(reg, R.id.pwd1, "abc123");
		click(reg, R.id.commit);
		Intent toLogin = next(reg, LoginActivity.class);
		assertEquals("注册成功，请等待平台审核!", ShadowToast.getTextOfLatestToast());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		logIn(again, "13900139000", "abc123");
		TestBackend.idleUntil(() -> "未审核，请耐心等待!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forgotpwd);
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, next(login, ForgotPwdActivity.class)).setup().get();
		type(forgot, R.id.verifycode, textedCode(forgot, "13800138000"));
		click(forgot, R.id.verify_commit);
		TestBackend.idleUntil(() -> forgot.findViewById(R.id.forgot_wrapper).getVisibility() == View.VISIBLE);
		type(forgot, R.id.forgotpwd_pwd1, "654321");
		type(forgot, R.id.forgotpwd_pwd2, "654321");
		click(forgot, R.id.forgotpwd_commit);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next(forgot, LoginActivity.class)).setup().get();
		logIn(again, "13800138000", "123456");
		TestBackend.idleUntil(() -> shows(again.getString(R.string.error_2)));
		logIn(again, "13800138000", "654321");
		next(again, MainActivity.class);
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		MainActivity main = loggedInMain();
		String token = QXApplication.getCurrentUser().getToken();
		click(main, R.id.bottom_button_3);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.mylogout);
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(PreferencesUtils.getBoolean(main, "auto_login", true));
		assertEquals(1, status("1/window/account/profile/display", "token=" + token));
		Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(starter, LoginActivity.class);
	}

	@Test
	public void secondBackWithinTwoSecondsLeaves() throws Exception {
		// A hand on the screen puts it in touch mode, where the tab strip holds no focus to take the key.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		backTwice(Robolectric.buildActivity(LoginActivity.class).setup().get(), "再按一次退出登陆");
		backTwice(loggedInMain(), "再按一次退出程序");
	}

	private MainActivity loggedInMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800138000", "123456");
		return Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.login_username, name);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_commit);
	}

	/** Asks for a code on the screen's first step and reads it as the phone's owner would. */
	private String textedCode(Activity a, String phone) throws Exception {
		type(a, R.id.verify_phone, phone);
		click(a, R.id.obtain_verifycode);
		TestBackend.idleUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		return backend.lastCode(phone);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/**
	 * Touches the field, waits for its list and picks the row with that title. One event only: each
	 * event of a touch fetches while no list is cached, and a late answer could refill the list.
	 */
	private static void pick(EditText field, String title) throws Exception {
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestBackend.idleUntil(() -> row(title) >= 0);
		int i = row(title);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, i, i);
		assertEquals(title, field.getText().toString());
	}

	private static int row(String title) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) return -1;
		Adapter rows = ((ListView) popup.getContentView()).getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (title.equals(rows.getItem(i))) return i;
		return -1;
	}

	private static Intent next(Activity a, Class<?> screen) throws Exception {
		TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Whether the latest dialog is showing that text. */
	private static boolean shows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && has(d.getWindow().getDecorView(), text);
	}

	private static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** The first press shows the notice; the second finishes and exits, which is caught here. */
	private static void backTwice(Activity a, String notice) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(notice, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("stayed");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(a.isFinishing());
	}

	/** The status the backend answers to a form posted straight to it. */
	private static int status(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qianxun.root") + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("status").getAsInt();
	}
}
