/*
 * Tests the me tab of MainActivity and the screens it opens, each against a freshly seeded
 * StubBackend. setUp resets the backend and calls QXApplication.quit. Each test logs in itself
 * through TestBackend where it needs a user. Robolectric records started activities and results
 * instead of delivering them, so open builds each screen from its recorded intent and back hands a
 * finished screen's result to its caller by hand. Tests check both what the screens show and what
 * the backend then holds, by reloading the profile, reading backend rows or logging in again.
 */
package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubBackend;
import eu.janmuller.android.simplecropimage.CropImage;

/** The me tab and the screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * This is replaced in every setUp, so lastCode and rows read only what the current test did.
	 */
	private StubBackend backend;
	/**
	 * It is set by meTab or by the test itself. profile() uses it as the context, so it must be
	 * set first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.fresh();
		// withNoUserTheTabAsksToLogIn relies on this call, made after the backend swap, to leave
		// no logged-in user.
		QXApplication.quit();
	}

	/** The profile as the backend now answers it. */
	private User profile() throws Exception {
		final User[] user = new User[1];
		// The callback's second argument is the User parsed from the backend's profile answer, so
		// this shows the saved state rather than what a screen displays.
		new UserAction(main).getUinfo(QXApplication.getCurrentUser().getToken(), (e, t, x, d) -> user[0] = t);
		TestBackend.idleUntil(() -> user[0] != null);
		return user[0];
	}

	/** Logs in, opens MainActivity and its me tab, and waits for the profile to show. */
	private void meTab() throws Exception {
		assertEquals(0, TestBackend.login("13800138000", "123456"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_button_3).performClick();
		// The looper is idled so the tab switch is processed before the wait for the
		// asynchronously loaded name.
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.idleUntil(() -> text(main, R.id.myname).length() > 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String notice() {
		// Validation messages appear in a dialog, so this reads the tip view of the latest one.
		// The callers check it right after a commit that should be refused.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_tip)).getText().toString();
	}

	/** Clicks the row and builds the screen it starts. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		// Clicking only records the intent. The class check fails early if the row opens another
		// screen, and setup runs create, start and resume.
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen to finish and hands its result back to the one that started it. */
	private static void back(Activity from, Activity screen) throws Exception {
		TestBackend.idleUntil(screen::isFinishing);
		// ShadowActivity matches the screen's original intent to its request and calls from's
		// onActivityResult with the screen's result code and data.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private UserInforActivity myInformation() throws Exception {
		meTab();
		return open(main, R.id.myInformation, UserInforActivity.class);
	}

	@Test
	public void summaryShowsTheWindowsFigures() throws Exception {
		meTab();
		// In AccountApi.user these figures are: promotions owned by the window, dishes whose
		// isValid is 1, the mean grade of commented order lines rounded to two places, and the
		// summed line numbers of sold orders.
		assertEquals("张明", text(main, R.id.myname));
		assertEquals("2", text(main, R.id.promotionNumber));
		assertEquals("4", text(main, R.id.dishNumber));
		assertEquals("4.17", text(main, R.id.grade));
		assertEquals("9", text(main, R.id.sales));
		ImageView photo = (ImageView) main.findViewById(R.id.myphoto);
		// The photo loads asynchronously, so only its arrival is awaited.
		TestBackend.idleUntil(() -> photo.getDrawable() != null);
	}

	@Test
	public void withNoUserTheTabAsksToLogIn() throws Exception {
		// There is no login here, so the tab must show the login prompt instead of the data.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_button_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nologin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.data_wrapper).getVisibility());
		main.findViewById(R.id.nologin_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nameIsChanged() throws Exception {
		UserInforActivity info = myInformation();
		ResetNameActivity screen = open(info, R.id.myname, ResetNameActivity.class);
		// An empty name is refused on the client with a dialog, before any request is sent.
		screen.findViewById(R.id.username_commit).performClick();
		assertEquals("用户名不能为空！", notice());
		type(screen, R.id.newusername, "赵六");
		screen.findViewById(R.id.username_commit).performClick();
		back(info, screen);
		assertEquals("赵六", text(info, R.id.name));
		// Pressing the top-left button finishes the info screen, and its result goes to main,
		// which is expected to refresh the name.
		info.findViewById(R.id.top_bar_left).performClick();
		back(main, info);
		TestBackend.idleUntil(() -> text(main, R.id.myname).equals("赵六"));
	}

	@Test
	public void windowNameIsChanged() throws Exception {
		UserInforActivity info = myInformation();
		ResetWindowNameActivity screen = open(info, R.id.mywindow_name, ResetWindowNameActivity.class);
		screen.findViewById(R.id.newwindowname_commit).performClick();
		assertEquals("用户名不能为空！", notice());
		type(screen, R.id.newwindowname, "湘菜馆");
		screen.findViewById(R.id.newwindowname_commit).performClick();
		back(info, screen);
		assertEquals("湘菜馆", text(info, R.id.window_name));
		// The profile is reloaded from the backend to prove the change was saved and not only
		// displayed.
		assertEquals("湘菜馆", profile().getWindowName());
	}

	@Test
	public void windowIsClosedForNow() throws Exception {
		UserInforActivity info = myInformation();
		ResetWindowStatusActivity screen = open(info, R.id.mywindow_status, ResetWindowStatusActivity.class);
		screen.findViewById(R.id.resetwindowstatus_commit).performClick();
		assertEquals("请选择窗口状态！", notice());
		// updateProfile accepts a changed status only if the new one is 4 or 5 and the current one
		// is 2, 4 or 5. Expecting 5 here therefore needs the seeded window to be in one of those
		// states.
		screen.findViewById(R.id.reset_radio2).performClick();
		screen.findViewById(R.id.resetwindowstatus_commit).performClick();
		back(info, screen);
		assertEquals("暂时歇业", text(info, R.id.window_status));
		assertEquals(5, profile().getWindowStatus());
	}

	@Test
	public void phoneIsChangedWithTheTextedCode() throws Exception {
		UserInforActivity info = myInformation();
		ResetPhoneVerifyActivity screen = open(info, R.id.myphone, ResetPhoneVerifyActivity.class);
		type(screen, R.id.verify_phone, "13900000009");
		screen.findViewById(R.id.obtain_verifycode).performClick();
		// The toast marks the send request as done. After that, lastCode gives the code to type
		// for the new number.
		TestBackend.idleUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.verifycode, backend.lastCode("13900000009"));
		screen.findViewById(R.id.verify_commit).performClick();
		back(info, screen);
		assertEquals("13900000009", text(info, R.id.phone));
		// Logging in with the new number and the old password proves the account's userName itself
		// changed.
		assertEquals(0, TestBackend.login("13900000009", "123456"));
	}

	@Test
	public void passwordIsChangedAndLogsIn() throws Exception {
		UserInforActivity info = myInformation();
		ResetPwdActivity screen = open(info, R.id.resetpwd, ResetPwdActivity.class);
		type(screen, R.id.currentpwd, "123456");
		type(screen, R.id.newpwd_first, "654321");
		type(screen, R.id.newpwd_second, "654320");
		screen.findViewById(R.id.resetpwd_commit).performClick();
		// Mismatched new passwords are caught on the client with a dialog, before any request.
		assertEquals("两次输入密码不一致，请重新输入！", notice());
		type(screen, R.id.newpwd_first, "654321");
		type(screen, R.id.newpwd_second, "654321");
		screen.findViewById(R.id.resetpwd_commit).performClick();
		// The screen finishes once the update returns, and only then does the new password log in
		// with code 0.
		TestBackend.idleUntil(screen::isFinishing);
		assertEquals(0, TestBackend.login("13800138000", "654321"));
	}

	@Test
	public void logoFromTheGalleryIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInforActivity info = myInformation();
		info.findViewById(R.id.mywindow_loggo).performClick();
		// The logo row shows a popup list. Clicking position 1 is expected to start a chooser
		// whose wrapped EXTRA_INTENT points at the media store's images.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 1, 1);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		// A real 120 by 80 JPEG is written to the cache dir, so the cropper has a decodable
		// picture. Its file URI is returned as the picked result.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		// No crop input is given here, so back only waits for CropImage to finish by itself and
		// then returns its result to info.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		back(info, cropper);
		TestBackend.idleUntil(() -> "更换窗口Logo成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Info's result must reach main before the current user's image address changes to an
		// uploaded one.
		info.findViewById(R.id.top_bar_left).performClick();
		back(main, info);
		TestBackend.idleUntil(() -> QXApplication.getCurrentUser().getImgAddr().startsWith("upload"));
	}

	@Test
	public void feedbackIsStored() throws Exception {
		meTab();
		FeedbackActivity screen = open(main, R.id.myfeedback, FeedbackActivity.class);
		type(screen, R.id.content_feedback, "高峰期能否多开一个窗口");
		// Content without a title is refused with a dialog, so the first commit sends nothing.
		screen.findViewById(R.id.commit_feedback).performClick();
		assertEquals("请填写标题", notice());
		type(screen, R.id.title_feedback, "建议");
		screen.findViewById(R.id.commit_feedback).performClick();
		TestBackend.idleUntil(screen::isFinishing);
		// The stored feedback row is read straight from the backend's list and must contain the
		// typed message.
		assertTrue(backend.rows("feedbacks").toString().contains("高峰期能否多开一个窗口"));
	}

	@Test
	public void aboutOpensAndGoesBack() throws Exception {
		meTab();
		AboutQianxunActivity screen = open(main, R.id.aboutqianxun, AboutQianxunActivity.class);
		screen.findViewById(R.id.top_bar_left).performClick();
		// No idle is needed, because the click's finish call is checked at once.
		assertTrue(screen.isFinishing());
	}
}
