/*
 * Works through the management tab's dish, promotion and delivery-time pages, and the statistics
 * screen, from a main activity built after a login against a StubBackend made fresh in setUp.
 * Robolectric does not run screens for results on its own, so open builds the screen the main
 * activity last started for a result, backToMain waits for it to finish and feeds its result back,
 * and crop does the same for the crop screen. The backend answers on another thread and locks
 * itself while answering, so tests poll with TestBackend.idleUntil. Holding the backend's monitor
 * holds back its answers, which lets requests be made to overlap on purpose. Photos are written as
 * real JPEGs and read back over a URL to check the cropped ratio.
 */
package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.request.Urls;
import com.google.gson.Gson;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** The management tab's three pages and the sales statistics, from the main screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageJobsTest {

	/**
	 * Built in setUp only after a successful login, so every test starts with a current user.
	 */
	private MainActivity main;
	/**
	 * Kept so tests can hold its monitor to delay answers, or stop it to make requests fail.
	 */
	private StubBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.fresh();
		// Storage is reported as mounted for the whole test, before any screen checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media store's authority, so calls to that provider
		// reach it instead of failing.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// The main screen is built only after the login answered 0.
		assertEquals(0, TestBackend.login("13800138000", "123456"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void dishIsAddedWithPhotoShownEditedAndDeleted() throws Exception {
		Fragment2A2 page = (Fragment2A2) managePage(0);
		// The page starts with four dishes. Waiting for them keeps the index checks below from
		// racing the first page.
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 4);

		page.footer.performClick();
		AddDish add = open(AddDish_.class);
		add.findViewById(R.id.addImage).performClick();
		// Item 0 of the popup leads to the camera intent read next, and item 1 to the gallery
		// intent in the edit step.
		pickMenuItem(0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// Nothing writes the camera's file here, so a 600×600 JPEG is put at the path the app
		// passed in EXTRA_OUTPUT before RESULT_OK is returned.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 600, 600);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		crop(add);
		add.dishName.setText("水煮鱼");
		// "." must be refused with a toast before anything is sent. The valid price is entered
		// afterwards.
		add.dishPrice.setText(".");
		add.topbarRight.performClick();
		assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
		add.dishPrice.setText("18.5");
		add.isHeatYes.performClick();
		add.dishDescribe.setText("鲜嫩");
		add.topbarRight.performClick();
		backToMain(add);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 5);
		Dish added = (Dish) page.listAdapter.getItem(4);
		assertEquals("水煮鱼", added.getDishName());
		assertEquals(18.5, added.getPrice(), 0);
		assertEquals(1, added.getIsHeat());
		// The square 600×600 source comes back at width/height 1.5, and so does the 300×100 one
		// below (ratio 3). The crop therefore fixes a 3:2 picture whatever the source shape.
		assertEquals(1.5, imageRatio(added.getImgAddr()), 0.01);
		ImageView picture = (ImageView) row(page.listView, 4).findViewById(R.id.dish_item_image);
		// The row's picture loads asynchronously, so the test waits for a drawable instead of
		// checking at once.
		TestBackend.idleUntil(() -> picture.getDrawable() != null);

		// Position 0 is the first dish. Its detail screen's top bar shows that dish's name.
		page.listView.performItemClick(null, 0, 0);
		DishDetailActivity detail = Robolectric.buildActivity(DishDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("宫保鸡丁", ((TextView) detail.findViewById(R.id.top_bar_text)).getText().toString());
		// Three rows are header, one comment and footer, so row 1 is the comment.
		TestBackend.idleUntil(() -> detail.list.getAdapter().getCount() == 3);
		assertEquals("鸡丁很嫩，分量足", ((TextView) row(detail.list, 1).findViewById(R.id.comment_content)).getText().toString());

		// row builds a new row view from the adapter, and its editor button still opens the edit
		// screen for dish 1.
		row(page.listView, 1).findViewById(R.id.dish_item_editor).performClick();
		ModifyDish modify = open(ModifyDish_.class);
		assertEquals("麻婆豆腐", modify.dishName.getText().toString());
		modify.findViewById(R.id.addImage).performClick();
		pickMenuItem(1);
		Intent gallery = shadowOf(modify).getNextStartedActivityForResult().intent;
		File picked = new File(main.getCacheDir(), "picked.jpg");
		writeJpeg(picked, 300, 100);
		shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(modify);
		modify.dishName.setText("麻婆豆腐（大）");
		modify.dishPrice.setText(".");
		modify.topbarRight.performClick();
		assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
		modify.dishPrice.setText("10");
		modify.topbarRight.performClick();
		// Waits on the toast text rather than a count, because a modify changes no list size.
		TestBackend.idleUntil(() -> "修改图片成功！".equals(ShadowToast.getTextOfLatestToast()));
		modify.topbarLeft.performClick();
		backToMain(modify);
		// The edit only shows once the page reloads after the result, so the test polls for the
		// new name.
		TestBackend.idleUntil(() -> "麻婆豆腐（大）".equals(((Dish) page.listAdapter.getItem(1)).getDishName()));
		Dish edited = (Dish) page.listAdapter.getItem(1);
		assertEquals(10.0, edited.getPrice(), 0);
		assertEquals(1.5, imageRatio(edited.getImgAddr()), 0.01);

		// Deleting row 2 moves the dish from row 3 up to row 2, which the name check confirms.
		row(page.listView, 2).findViewById(R.id.dish_item_delete).performClick();
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 4);
		assertEquals("酸梅汤", ((Dish) page.listAdapter.getItem(2)).getDishName());
	}

	@Test
	public void aDishIsDeletedAfterTheServerEndedTheSession() throws Exception {
		Fragment2A2 page = (Fragment2A2) managePage(0);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 4);
		String token = QXApplication.getCurrentUser().getToken();
		final int[] code = { Integer.MIN_VALUE };
		// Logging out with the current token ends the session on the server, while the app still
		// holds that token.
		new UserAction(main).logout(token, (c, r, e, d) -> code[0] = c);
		TestBackend.idleUntil(() -> code[0] == 0);

		// With the password changed elsewhere the silent login fails, and the delete is not sent again.
		String password = QXApplication.getCurrentUser().getPassword();
		// The stored password no longer matches, so the silent re-login that the refused delete
		// triggers must fail.
		QXApplication.getCurrentUser().setPassword("changed elsewhere");
		// Clears the log so logins() counts only the logins from here on.
		ShadowLog.reset();
		row(page.listView, 2).findViewById(R.id.dish_item_delete).performClick();
		TestBackend.idleUntil(() -> logins() == 1);
		// Half a second of real time passes after the first login. A count still at 1 means the
		// failed login neither repeats nor resends the delete.
		long until = System.currentTimeMillis() + 500;
		TestBackend.idleUntil(() -> System.currentTimeMillis() > until);
		assertEquals(1, logins());
		assertEquals(4, page.listAdapter.getCount());

		// The delete is refused, the app logs in again silently and sends it anew with the new token.
		QXApplication.getCurrentUser().setPassword(password);
		row(page.listView, 2).findViewById(R.id.dish_item_delete).performClick();
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 3);
		// The success needs a new token, which shows the delete went through only after a new
		// login.
		assertNotEquals(token, QXApplication.getCurrentUser().getToken());
	}

	private static long logins() {
		// Drains the main looper first, so log lines from callbacks already posted are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("UserLoginRequest_onSuccess")).count();
	}

	@Test
	public void dishCommentsAreAskedOncePerPageAndAgainAfterAFailure() throws Exception {
		Fragment2A2 page = (Fragment2A2) managePage(0);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 4);
		page.listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		DishDetailActivity detail;
		// The first page and the scroll to the footer are both made before any answer arrives. The
		// test checks that such overlap asks for the page only once.
		synchronized (backend) { // the backend answers once this block is left
			detail = Robolectric.buildActivity(DishDetailActivity.class, intent).setup().get();
			stopAtEnd(detail.list);
		}
		TestBackend.idleUntil(() -> !detail.loading.isLoading());
		// After the first page answered, a second stop at the footer finds nothing more. The count
		// stays header, comment and footer.
		stopAtEnd(detail.list);
		TestBackend.idleUntil(() -> !detail.loading.isLoading());
		assertEquals(3, detail.list.getCount()); // header, the one comment, footer
		// With the backend stopped, the next request for a page fails.
		backend.stop();
		stopAtEnd(detail.list);
		TestBackend.idleUntil(() -> !detail.loading.isLoading());
		// A failed request must not mark the list as complete. After a new backend, stopping at
		// the footer asks again and ends on the all-loaded footer text with the count unchanged.
		TestBackend.fresh();
		stopAtEnd(detail.list);
		TestBackend.idleUntil(() -> !detail.loading.isLoading());
		assertEquals("已全部加载", ((TextView) detail.loading.getChildAt(0)).getText().toString());
		assertEquals(3, detail.list.getCount());
	}

	@Test
	public void managePagesAskEachPageOnceAndAReloadDropsALatePage() throws Exception {
		Fragment2A2 dishes = (Fragment2A2) managePage(0);
		TestBackend.idleUntil(() -> dishes.listAdapter.getCount() == 4);
		// With pages of one row, the four dishes need several pages, so paging and the reload can
		// be made to collide.
		dishes.pagesize = 1;
		// Each page passes the request code its own onActivityResult reloads on, and a reader of
		// its page index.
		pageTwiceThenReload(dishes, dishes.listView, 1331, () -> dishes.pageindex);
		Fragment2A1 proms = (Fragment2A1) managePage(1);
		TestBackend.idleUntil(() -> proms.listAdapter.getCount() == 2);
		proms.pagesize = 1;
		pageTwiceThenReload(proms, proms.listView, 355, () -> proms.pageindex);
		Fragment2A3 times = (Fragment2A3) managePage(2);
		TestBackend.idleUntil(() -> times.listAdapter.getCount() == 2);
		times.pagesize = 1;
		pageTwiceThenReload(times, times.listView, 344, () -> times.pageindex);
	}

	@Test
	public void managePagesWithNoUserAskForNothing() throws Exception {
		// With no current user, none of the three pages may request anything.
		QXApplication.quit();
		for (int i = 0; i < 3; i++) {
			ListView list = (ListView) managePage(i).getView().findViewById(R.id.listView);
			stopAtEnd(list);
			// A count of 1 leaves only the footer row. In pageTwiceThenReload, one row of data
			// gives 2.
			assertEquals(1, list.getCount());
		}
	}

	@Test
	public void promotionIsAddedEditedAndDeleted() throws Exception {
		Fragment2A1 page = (Fragment2A1) managePage(1);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 2);

		page.footer.performClick();
		AddPromtion add = open(AddPromtion_.class);
		// The second promotion type, filled with a price and a gift, is stored with type id 4 and
		// listed with the text checked below.
		add.type2.performClick();
		add.promtype2Price.setText("50");
		add.promtype2Send.setText("可乐");
		add.commit.performClick();
		backToMain(add);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 3);
		assertEquals("满50赠可乐", text(page.listView, 2));
		assertEquals(4, ((Promotion) page.listAdapter.getItem(2)).getProTypeId());

		row(page.listView, 0).findViewById(R.id.editor).performClick();
		ModifyPromtion modify = open(ModifyPromtion_.class);
		modify.promtype1Price.setText("40");
		modify.promtype1Send.setText("8");
		modify.commit.performClick();
		backToMain(modify);
		TestBackend.idleUntil(() -> "满40减8".equals(text(page.listView, 0)));

		// Deleting row 1 shifts the added promotion from row 2 up to row 1.
		row(page.listView, 1).findViewById(R.id.delete).performClick();
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 2);
		assertEquals("满50赠可乐", text(page.listView, 1));
	}

	@Test
	public void deliveryTimeIsAddedEditedAndDeleted() throws Exception {
		Fragment2A3 page = (Fragment2A3) managePage(2);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 2);
		// Rows read as a day word followed by the time.
		assertEquals("今天  11:30:00", text(page.listView, 0));

		page.footer.performClick();
		AddDeliverTime add = open(AddDeliverTime_.class);
		// Wheel indexes map to the asserted text: wheel1 index 1 gives the second day word, wheel2
		// index 9 the hour 09, and wheel3 index 5 the minute 05.
		pick(add.wheel1, 1);
		pick(add.wheel2, 9);
		pick(add.wheel3, 5);
		add.commit.performClick();
		backToMain(add);
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 3);
		// The list comes back in time order, so the new time lands between the existing first and
		// last rows.
		assertEquals("明天  09:05:00", text(page.listView, 1));

		row(page.listView, 2).findViewById(R.id.editor).performClick();
		AddDeliverTime edit = open(AddDeliverTime_.class);
		// The edit screen opens with its wheels set from the stored time: second day and hour 12.
		assertEquals(1, edit.wheel1.getCurrentItem());
		assertEquals(12, edit.wheel2.getCurrentItem());
		pick(edit.wheel1, 0);
		pick(edit.wheel3, 15);
		edit.commit.performClick();
		backToMain(edit);
		// The edited time now falls on the first day, so it moves from row 2 to row 1.
		TestBackend.idleUntil(() -> "今天  12:15:00".equals(text(page.listView, 1)));

		row(page.listView, 0).findViewById(R.id.delete).performClick();
		TestBackend.idleUntil(() -> page.listAdapter.getCount() == 2);
		// After row 0 is deleted, the edited time moves up to row 0.
		assertEquals("今天  12:15:00", text(page.listView, 0));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void salesAreSummedOverThePickedDates() throws Exception {
		main.findViewById(R.id.bottom_button_3).performClick();
		TestBackend.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("3") != null);
		Fragment me = main.getSupportFragmentManager().findFragmentByTag("3");
		TestBackend.idleUntil(() -> me.getView() != null);
		me.getView().findViewById(R.id.myQuery).performClick();
		Statistics stats = Robolectric.buildActivity(Statistics_.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// The date fields' arrows are 10dp, 20px at xhdpi.
		assertEquals(20, stats.startTime.getCompoundDrawables()[2].getBounds().width());
		// A date after today must be refused with the future-time toast, and the picker must stay
		// open.
		stats.startTime.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Skipped on the last day of a year, when tomorrow falls in the next year.
		if (tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			pickDate(picker, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
			assertEquals(stats.getString(R.string.future_time), ShadowToast.getTextOfLatestToast());
			assertTrue(picker.isShowing());
		}
		pickDate(picker, 2025, 3, 1);
		stats.endTime.performClick();
		pickDate(ShadowDialog.getLatestDialog(), 2025, 3, 10);
		assertEquals("2025年3月10日", stats.endTime.getText().toString());
		// The top-bar button sends the query for the picked range.
		stats.topbarRight.performClick();
		TestBackend.idleUntil(() -> stats.listview.getAdapter().getCount() == 5);
		// The total and the five dish rows are what the backend sums over the range. The first row
		// is the dish with 3 sold.
		assertEquals("78.5", stats.sales.getText().toString());
		View first = row(stats.listview, 0);
		assertEquals("宫保鸡丁", ((TextView) first.findViewById(R.id.dishName)).getText().toString());
		assertEquals("3", ((TextView) first.findViewById(R.id.dishSales)).getText().toString());
	}

	/** Shows page index of the management tab and answers its fragment. */
	private Fragment managePage(int index) throws Exception {
		// The management tab is the fragment tagged "1", made on the first tap of bottom button 1.
		main.findViewById(R.id.bottom_button_1).performClick();
		TestBackend.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		Fragment2A tab = (Fragment2A) main.getSupportFragmentManager().findFragmentByTag("1");
		// viewpager is set only once the tab's view exists, so the test waits for it.
		TestBackend.idleUntil(() -> tab.viewpager != null);
		tab.viewpager.setCurrentItem(index);
		// The wait on getView below ends only if getItem hands back the instance the pager shows.
		Fragment page = ((Fragment2A.NewsPagerAdapter) tab.viewpager.getAdapter()).getItem(index);
		TestBackend.idleUntil(() -> page.getView() != null);
		return page;
	}

	/**
	 * With pages of one row: reloads (as after an add), then stops twice at the footer and reloads
	 * again, the page request reaching the backend first and nothing answered before all are sent.
	 * The list then starts with the first row and holds the pages before the one asked for next.
	 */
	private void pageTwiceThenReload(Fragment page, ListView list, int addCode, Callable<Integer> pageindex) throws Exception {
		// A RESULT_OK with the page's add code makes it reload from page one, as after an add.
		page.onActivityResult(addCode, Activity.RESULT_OK, null);
		// Two rows: one data row and the footer.
		TestBackend.idleUntil(() -> list.getCount() == 2);
		// Compared as JSON, because a reload can bring new objects with equal content.
		String first = new Gson().toJson(list.getItemAtPosition(0));
		synchronized (backend) {
			stopAtEnd(list);
			stopAtEnd(list);
			// Waits until some thread is inside StubBackend.handle, so the page request has
			// reached the backend before the reload is sent.
			TestBackend.idleUntil(() -> Thread.getAllStackTraces().values().stream()
					.anyMatch(s -> Arrays.toString(s).contains("StubBackend.handle")));
			page.onActivityResult(addCode, Activity.RESULT_OK, null);
		}
		// The reload's pages are answered once the monitor is released, and paging resumes from
		// there.
		TestBackend.idleUntil(() -> pageindex.call() >= 2);
		assertEquals(first, new Gson().toJson(list.getItemAtPosition(0)));
		// Count equals page index. For example, index 3 means pages 1 and 2 are in the list as two
		// rows plus the footer, and nothing from the dropped late page is added.
		assertEquals((int) pageindex.call(), list.getCount());
	}

	/** Scrolls the list to its last row, the footer, and stops there. */
	private static void stopAtEnd(ListView list) {
		// The footer is the last position. Selecting it scrolls it into view.
		list.setSelection(list.getCount() - 1);
		// Lets the list lay out at the new position before the listener checks what is visible.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric gives no real fling, so the scroll listener is given the idle state
		// directly. That is when it decides whether to load the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The screen the main screen started for a result last. */
	private <T extends Activity> T open(Class<T> screen) {
		// Peeks instead of taking the intent, so backToMain can take the same request off the
		// queue later.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen finishes and hands its result to the main screen. */
	private void backToMain(Activity screen) throws Exception {
		TestBackend.idleUntil(() -> screen.isFinishing());
		// Taking the request here empties it from the queue, so the next open sees the next
		// started screen.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Result code and data come from what the finished screen set.
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void pickMenuItem(int position) {
		// The latest popup is the add-image menu, and its content view is the ListView of choices.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView();
		items.performItemClick(null, position, position);
	}

	/** Runs the crop screen the activity started and hands it its result. */
	private static void crop(Activity activity) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Only create is run. The result handed back is whatever the crop screen has set by then.
		CropImage crop = Robolectric.buildActivity(CropImage.class, request).create().get();
		shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Creates missing folders on the path, because the camera path may point into a folder not
		// made yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Width over height of the picture the backend serves for the dish. */
	private static double imageRatio(String imgAddr) throws Exception {
		// Reads the picture from the backend at Urls.IMG_URL plus the stored address. A failed
		// decode leaves the bitmap null and throws at the division.
		InputStream in = new URL(Urls.IMG_URL + imgAddr).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return (double) bitmap.getWidth() / bitmap.getHeight();
	}

	/** Taps the wheel's item at index (one empty row above the items). */
	private static void pick(WheelView wheel, int index) {
		((ViewGroup) wheel.getChildAt(0)).getChildAt(1 + index).performClick();
	}

	private static void pickDate(Dialog picker, int year, int month, int day) {
		// The year wheel starts at 1960, and the month and day wheels start at 1. For 2025-3-10
		// this picks indexes 65, 2 and 9.
		pick((WheelView) picker.findViewById(R.id.picker_year), year - 1960);
		pick((WheelView) picker.findViewById(R.id.picker_month), month - 1);
		pick((WheelView) picker.findViewById(R.id.picker_day), day - 1);
		picker.findViewById(R.id.picker_confirm).performClick();
	}

	private static String text(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.text)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter with no recycled view. It is not the row on
		// screen, but its buttons reach the same listeners.
		return list.getAdapter().getView(position, null, list);
	}

	/** The device's media scanner, which Android asks (targetSdk 22) to scan a camera's output file: keeps the file uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call with the file named by arg as a file uri under EXTRA_STREAM, whatever
		 * the method.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true makes the provider usable. The other methods return null or 0, because
		 * nothing reads them.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
