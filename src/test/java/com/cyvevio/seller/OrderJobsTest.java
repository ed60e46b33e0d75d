/*
 * Covers orders, notices and push on the seller side. Each test logs in through LoginActivity
 * against a fresh StubBackend and builds the main screen that the login starts. Orders are reached
 * through the status tabs of the fragment tagged "0", whose pager pages each hold a ListView
 * ending in one footer row, so counts are data rows plus one. The touch helpers send real
 * MotionEvents, so the lists' own click and pull handling runs, and settle lets half a second of
 * looper time pass after each. elsewhere moves an order's status through UserAction as another
 * device would, so refreshes can be checked against a changed backend.
 */
package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private StubBackend backend;

	@Before
	public void setUp() throws Exception {
		// Kept so tests can hold its monitor to delay answers or clear its notices.
		backend = TestBackend.fresh();
	}

	/** Logs in through the login screen against the backend and builds the main screen it starts. */
	private MainActivity main() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_commit).performClick();
		// The login screen finishes only after a successful answer, so this wait also proves the
		// login worked.
		TestBackend.idleUntil(() -> login.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void settle() {
		// Advances the looper clock by half a second, running delayed work such as animations and
		// posted refresh steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps the status tab and gives back its order list once its first page has come. */
	private ListView statusTab(MainActivity main, int tab) throws Exception {
		View orders = main.getSupportFragmentManager().findFragmentByTag("0").getView();
		((ViewGroup) ((ViewGroup) orders.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
		// getItem has to give back the page the pager shows, otherwise its view would be null
		// here.
		ListView list = (ListView) ((Fragment1A.NewsPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.listView);
		// More than 1 means at least one order besides the footer.
		TestBackend.idleUntil(() -> list.getCount() > 1);
		settle();
		return list;
	}

	/** The page of that status tab, as its pager keeps it. */
	private static Fragment tabPage(MainActivity main, int tab) {
		View orders = main.getSupportFragmentManager().findFragmentByTag("0").getView();
		return ((Fragment1A.NewsPagerAdapter) ((ViewPager) orders.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
	}

	private static Order order(ListView list, int position) {
		return (Order) list.getItemAtPosition(position);
	}

	/** The row at that position, scrolled into view. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		settle();
		// Children index only visible rows. With position 5 and the first visible position 3, this
		// takes child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's tap on a row the list shows. */
	private static void tap(ListView list, View row) {
		// The row's centre in the list's coordinates, because getLeft and getTop are relative to
		// the list.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point, which is short enough to count as a tap and
		// not a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A finger dragging over the view from one height to another. */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// One move halfway and one at the end, so the drag passes the touch slop before it ends.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	/** A finger pulling the list down from its top. */
	private static void pull(ListView list) {
		row(list, 0);
		// Scrolling to row 0 first puts the list at its top. The drag on its parent, the
		// SwipeRefreshLayout, from 10 to 290 then counts as a pull to refresh.
		drag((View) list.getParent(), 10, 290);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The message of the dialog last shown. */
	private static String notice() {
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_tip);
		// Null when the latest dialog has no notice text view.
		return tip == null ? null : tip.getText().toString();
	}

	/** Another device of the window moves the order on, through the app's own request. */
	private void elsewhere(MainActivity main, int id, int from, int to) throws Exception {
		final int[] code = { Integer.MIN_VALUE };
		new UserAction(main).updateOrderStatus(QXApplication.getCurrentUser().getToken(), id, from, to,
				new ResultListener<String>() {
					public void onResult(int c, String r, Object e, ProgressDialog d) {
						// The request shows a progress dialog, which the listener has to dismiss.
						d.dismiss();
						code[0] = c;
					}
				});
		// Waits for any answer, then asserts it was 0, so a failure fails the test instead of
		// hanging.
		TestBackend.idleUntil(() -> code[0] != Integer.MIN_VALUE);
		assertEquals(0, code[0]);
	}

	@Test
	public void statusTabsListPagePullToRefreshAndOpenTheOrder() throws Exception {
		MainActivity main = main();
		// Each tab's orders must all carry that tab's status code. For example, tab 0 holds three
		// orders of status 21 and lists 4 rows with the footer.
		int[] codes = { 21, 31, 41, 50, 33, 32, 420, 60 }, counts = { 3, 1, 1, 1, 1, 1, 1, 2 };
		for (int tab = 7; tab >= 0; tab--) {
			ListView list = statusTab(main, tab);
			assertEquals(counts[tab] + 1, list.getCount());
			for (int p = 0; p < counts[tab]; p++)
				assertEquals(codes[tab], order(list, p).getOrderStatus());
		}
		ListView list = statusTab(main, 0);
		// Order 3 heads the tab of status 21.
		assertEquals(3, order(list, 0).getId());

		// Once order 3 moves on, a pull leaves two orders plus the footer, with order 2 first.
		elsewhere(main, 3, 21, 31);
		pull(list);
		TestBackend.idleUntil(() -> list.getCount() == 3);
		assertEquals(2, order(list, 0).getId());

		// Dragging upward scrolls down to the footer, which must end on the all-loaded text when
		// no page is left.
		drag(list, 290, 10);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		TextView footer = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		TestBackend.idleUntil(() -> footer.getText().toString().equals("已全部加载"));

		tap(list, row(list, 1));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the tapped order as a Parcelable under "order". Row 1 is order 1.
		assertEquals(1, ((Order) detail.getParcelableExtra("order")).getId());
	}

	@Test
	public void tappingTheLoadingFooterOpensNoDetail() throws Exception {
		MainActivity main = main();
		ListView list = statusTab(main, 0);
		drag(list, 290, 10);
		// The footer is the last visible child. Tapping it must start no screen.
		tap(list, list.getChildAt(list.getChildCount() - 1));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aTabRebuiltThenEmptiedThenPulledWithNoUser() throws Exception {
		MainActivity main = main();
		statusTab(main, 1);
		Fragment page = tabPage(main, 1);
		FragmentManager fm = page.getFragmentManager();
		// Detaching and attaching destroys and rebuilds the page's view with the same fragment.
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		settle();
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// The rebuilt list shows its one order and the footer again.
		assertEquals(2, list.getCount());

		elsewhere(main, 4, 31, 41);
		pull(list);
		// With order 4 moved out of status 31, the pull leaves only the footer.
		TestBackend.idleUntil(() -> list.getCount() == 1);

		QXApplication.quit();
		pull(list);
		// With no user, a pull must not leave the refresh indicator spinning.
		assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
	}

	@Test
	public void aPullWhileTheNextPageLoadsKeepsPageOneFirst() throws Exception {
		MainActivity main = main();
		elsewhere(main, 3, 21, 31);
		ListView list = statusTab(main, 1), next = (ListView) tabPage(main, 2).getView().findViewById(R.id.listView);
		TestBackend.idleUntil(() -> next.getCount() > 1);
		// Pages of one order stand for a window with more orders than one page holds.
		((Fragment1A2) tabPage(main, 1)).pagesize = 1;
		// The stand-in backend answers under its own lock: the next page's answer comes after the block,
		// and the pull below starts the refresh before that answer is run.
		synchronized (backend) {
			drag(list, 290, 10);
			// Scrolls back to the top while the next page's answer is still held back.
			row(list, 0);
		}
		// Waits up to ten seconds of real time until the held answer has posted work to the main
		// looper, so it is queued when the pull starts.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(10);
		drag((View) list.getParent(), 10, 290);
		// Page one must stay first after the late next page arrives: order 3 plus the footer.
		TestBackend.idleUntil(() -> list.getCount() == 2 && order(list, 0).getId() == 3);
	}

	@Test
	public void aQuickSwipeBackLeavesTheAppRunningAndTheTabsRowsShown() throws Exception {
		MainActivity main = main();
		statusTab(main, 0);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("0").getView()
				.findViewById(R.id.indicator)).getChildAt(0);
		// The backend answers under its own lock, so the pages' answers come after the pager has dropped them.
		synchronized (backend) {
			tabs.getChildAt(2).performClick();
			settle();
			tabs.getChildAt(0).performClick();
			settle();
		}
		// Reads the private orders lists of pages 2 and 3 by reflection. Both must have filled
		// even though their answers came after the switch back.
		TestBackend.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(tabPage(main, 2), "orders")).size() > 0
				&& ((List<?>) ReflectionHelpers.getField(tabPage(main, 3), "orders")).size() > 0);
		// Tab 2 then lists status 41 orders.
		assertEquals(41, order(statusTab(main, 2), 0).getOrderStatus());
	}

	@Test
	public void theIsGoingHeaderShowsTheRowsOfTheStatusItPicks() throws Exception {
		MainActivity main = main();
		// Adds the fragment by hand to the main container. listView1 is then read straight from
		// the fragment.
		Fragment1 f = new Fragment1_();
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
		settle();
		ListView list = f.listView1;
		TestBackend.idleUntil(() -> list.getCount() > 1);
		// Each filter button reloads the list for its status. Position 1, not 0, holds the first
		// order here.
		f.accept.performClick();
		TestBackend.idleUntil(() -> list.getCount() == 2);
		f.payed.performClick();
		TestBackend.idleUntil(() -> list.getCount() == 4);
		assertEquals(21, order(list, 1).getOrderStatus());

		QXApplication.quit();
		pull(list);
		// With no user, a pull here also ends with no refresh spinning.
		assertFalse(f.swipeRefreshLayout1.isRefreshing());
	}

	@Test
	public void rowActionsAcceptShipRejectAndDelete() throws Exception {
		MainActivity main = main();
		ListView list = statusTab(main, 0);
		// On a status 21 row the pay button accepts the order, moving it to 31 and relabelling the
		// button. A second tap moves it to 41.
		row(list, 0).findViewById(R.id.f2_item_pay).performClick();
		TestBackend.idleUntil(() -> order(list, 0).getOrderStatus() == 31);
		assertEquals("接受订单成功！", notice());
		assertEquals("发货", text(row(list, 0), R.id.f2_item_pay));
		row(list, 0).findViewById(R.id.f2_item_pay).performClick();
		TestBackend.idleUntil(() -> order(list, 0).getOrderStatus() == 41);
		assertEquals("配送中", text(row(list, 0), R.id.f2_item_extra));

		row(list, 1).findViewById(R.id.f2_item_cancel).performClick();
		// The cancel asks for confirmation, and the dialog's second button confirms, moving order
		// 2 to 32.
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
		TestBackend.idleUntil(() -> order(list, 1).getOrderStatus() == 32);
		assertEquals("退款中", text(row(list, 1), R.id.f2_item_extra));

		ListView delivering = statusTab(main, 2);
		// The order just moved to 41 now heads the tab of that status.
		assertEquals(3, order(delivering, 0).getId());
		ListView done = statusTab(main, 7);
		row(done, 0).findViewById(R.id.f2_item_pay).performClick();
		// On a status 60 row the same button deletes after confirmation. Order 11 is left first.
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
		TestBackend.idleUntil(() -> done.getCount() == 2);
		assertEquals("删除订单成功!", notice());
		assertEquals(11, order(done, 0).getId());
		pull(list);
		TestBackend.idleUntil(() -> list.getCount() == 2);
		// Orders 3 and 2 have moved on, so a pull leaves only order 1 in this tab.
		assertEquals(1, order(list, 0).getId());
	}

	@Test
	public void anActionFromAStaleStatusIsRefused() throws Exception {
		MainActivity main = main();
		ListView list = statusTab(main, 0);
		// The order is moved to 32 first, so the row's accept still sends 21 as the from status
		// and is refused.
		elsewhere(main, 3, 21, 32);
		row(list, 0).findViewById(R.id.f2_item_pay).performClick();
		TestBackend.idleUntil(() -> "接受订单失败！".equals(notice()));
		// A refused action leaves the row's status and button label as they were.
		assertEquals(21, order(list, 0).getOrderStatus());
		assertEquals("接单", text(row(list, 0), R.id.f2_item_pay));
	}

	@Test
	public void orderDetailFillsTheScreenAndDialsTheCustomer() throws Exception {
		MainActivity main = main();
		ListView list = statusTab(main, 0);
		tap(list, row(list, 2));
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ViewGroup dishes = (ViewGroup) detail.findViewById(R.id.dish_container);
		TestBackend.idleUntil(() -> dishes.getChildCount() == 2);
		// The status view keeps its text in a field named text2, which is read by reflection.
		assertEquals("已付款", ReflectionHelpers.getField(detail.findViewById(R.id.order_status), "text2"));
		assertEquals("13900000001", text(detail.getWindow().getDecorView(), R.id.tel));
		assertEquals("南湖大学东校区3号宿舍楼T-0305", text(detail.getWindow().getDecorView(), R.id.address));
		assertEquals("￥16.5", text(detail.getWindow().getDecorView(), R.id.totalMoney));
		assertEquals("少放辣", text(detail.getWindow().getDecorView(), R.id.notes));

		detail.findViewById(R.id.windowTel).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The phone button starts ACTION_DIAL with a tel: uri of the customer's number, so the
		// number is dialled by the user and not called.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void commentsShowAndAReplyIsStoredOnTheDish() throws Exception {
		MainActivity main = main();
		ListView list = statusTab(main, 7);
		tap(list, row(list, 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailWithComment.class.getName(), open.getComponent().getClassName());
		OrderDetailWithComment detail = Robolectric.buildActivity(OrderDetailWithComment.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.list);
		// Three comment rows: row 1 already has a reply, and row 2 has none yet.
		TestBackend.idleUntil(() -> comments.getCount() == 3);
		assertEquals("谢谢支持，欢迎再来！", text(row(comments, 1), R.id.replyString));
		assertEquals("有点咸", text(row(comments, 2), R.id.comment));

		row(comments, 2).findViewById(R.id.reply).performClick();
		Intent toReply = shadowOf(detail).getNextStartedActivity();
		OrderCommentReply_ reply = Robolectric.buildActivity(OrderCommentReply_.class, toReply).setup().get();
		((EditText) reply.findViewById(R.id.reply)).setText("下次少放盐");
		reply.findViewById(R.id.submit).performClick();
		TestBackend.idleUntil(() -> reply.isFinishing());
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());

		// Only the result code is handed back, with no data, and the screen still shows the stored
		// reply.
		shadowOf(detail).receiveResult(toReply, shadowOf(reply).getResultCode(), null);
		TestBackend.idleUntil(() -> "下次少放盐".equals(text(row(comments, 2), R.id.replyString)));
		assertEquals(3, comments.getCount());
		View row = row(comments, 2);
		// Once replied, the row's reply button is disabled.
		assertFalse(row.findViewById(R.id.reply).isEnabled());
	}

	@Test
	public void noticesListAndTheEmptyViewWithNone() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.bottom_button_2).performClick();
		settle();
		View notices = main.getSupportFragmentManager().findFragmentByTag("2").getView();
		ListView list = (ListView) notices.findViewById(R.id.f4_listview);
		TestBackend.idleUntil(() -> list.getCount() == 2);
		settle();
		assertEquals("配送时间调整", text(row(list, 0), R.id.f4_item_title));
		assertEquals(View.GONE, notices.findViewById(R.id.empty).getVisibility());

		// With no notices left, the list shows no rows, not even a footer, and the empty view
		// shows instead.
		backend.clear("notices");
		pull(list);
		TestBackend.idleUntil(() -> list.getCount() == 0);
		assertEquals(View.VISIBLE, notices.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void newOrderPushPostsANotificationThatOpensTheMainScreen() throws Exception {
		MainActivity main = main();
		// Sends the push library's notification-received broadcast, which the main screen turns
		// into a notification with id 1212.
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		settle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1212);
		assertEquals("您有新的订单，请及时做餐", shadowOf(n).getContentText());
		n.contentIntent.send();
		Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The notification's intent starts the main screen in a new task.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
