/*
 * Drives the app's cold start under Robolectric. launch resolves the manifest's launcher intent,
 * opens the splash, lets two seconds of main-looper time pass, and polls until the splash has
 * started its next screen. It then opens that screen through open, which builds any activity an
 * intent names, runs the main looper dry and prints the visible texts that texts gathers depth
 * first. Each test begins from TestBackend.fresh. The saved-account test writes the lastuser and
 * auto_login preferences before launching, and that turns the splash's next screen from login into
 * the main screen.
 */
package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a phone does: the manifest's application, then its launcher activity, and prints each screen
 * it reaches with its texts. `mvn -q test -Dtest=AppStartTest` is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so accounts and logins made by one test are not there for the
		// next.
		TestBackend.fresh();
	}

	/** Opens the launcher activity and returns the screen it goes on to after its splash. */
	static Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity splash = open(launcher);
		// The splash's delayed work runs inside this idleFor, because two seconds of looper time
		// pass at once with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A one-slot array lets the lambda below hand out the intent it found, since captured
		// locals must be effectively final.
		final Intent[] next = new Intent[1];
		// Polls rather than checking once, because the splash may start its next screen only after
		// work that ends off the main looper.
		TestBackend.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The splash must finish itself when it moves on, so it is not left under the next screen.
		assertTrue(splash.isFinishing());
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws Exception {
		// The class is loaded from the name in the intent's component, so open works for whatever
		// activity the app chose; an intent with no component would throw a NullPointerException
		// here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Drains tasks posted during setup so the printed texts show the screen after its first
		// posted updates.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + type.getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
		return activity;
	}

	static String texts(View view) {
		// INVISIBLE and GONE views add nothing, and neither does anything below them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView, including subclasses such as Button or EditText, ends the recursion. For a
		// group holding texts "A", "" and "B", the result is "[A] [B] ".
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() > 0 ? "[" + text + "] " : "";
		}
		StringBuilder sb = new StringBuilder();
		// A visible view that is neither a TextView nor a ViewGroup adds "".
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void withNoSavedUserTheSplashLeadsToLogin() throws Exception {
		assertEquals(LoginActivity.class, launch().getClass());
	}

	@Test
	public void withASavedAccountTheSplashLogsInAndTheBottomButtonsSwitchTabs() throws Exception {
		User user = TestBackend.account("13800138000", "123456");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "lastuser", new Gson().toJson(user));
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "auto_login", true);

		FragmentActivity main = (FragmentActivity) launch();
		assertEquals(MainActivity.class, main.getClass());
		// Buttons and fragment tags pair up by index, so button 1 must show the fragment tagged
		// "1". Ending on button 0 also checks the return to the first tab.
		int[] buttons = { R.id.bottom_button_1, R.id.bottom_button_2, R.id.bottom_button_3, R.id.bottom_button_0 };
		int[] tabs = { 1, 2, 3, 0 };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The main screen tags each tab's fragment with its number as a string, which is how
			// the shown fragment is found here.
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i]));
			assertTrue(shown.isVisible());
			System.out.println("== tab " + tabs[i] + " " + shown.getClass().getSimpleName() + ": " + texts(shown.getView()));
		}
	}
}
