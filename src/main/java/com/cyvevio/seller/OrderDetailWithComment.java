/*
 * Shows one order to the seller. onCreate takes the order passed in the launching intent and
 * fetches a fresh copy by id through UserAction. setData then fills a ListView header with the
 * dish rows, totals, customer details and a status label, and builds one Comment per dish for
 * CommentAdapter. Each Holder row can open a reply screen, and returning from it with RESULT_OK
 * triggers another fetch so the new reply appears. The order field is shared by every step and is
 * replaced on each successful fetch.
 */
package com.cyvevio.seller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Comment;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.bean.PrintBean;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.AlertDialog;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.view.ItemView;
import com.cyvevio.seller.view.OrderStatusView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailWithComment extends BaseActivity implements
		View.OnClickListener {

	private ImageButton topbarLeft;
	private ImageButton topbarRight;
	private TextView topbarText;
	private ListView list;

	OrderStatusView orderStatusView;
	LinearLayout dishContainer;

	TextView order_maijia;
	View maijiaTel;
	TextView deliverMoney;
	TextView discountMoney;
	TextView totalMoney;

	TextView nickName;
	TextView tel;
	TextView address;
	TextView deliverTime;
	TextView dealTime;
	TextView orderIdText;
	TextView notes;
	Button orderAction;

	private Order order;

	UserAction userAction;
	CommentAdapter adapter;

	/**
	 * Holds -1 until the first successful fetch; setData then copies the order status here and
	 * picks the button label from it.
	 */
	int actionCode = -1;// 当前订单状态

	/**
	 * Rebuilt by each getDishComments call; the adapter appends its entries into its own list
	 * rather than keeping this one.
	 */
	ArrayList<Comment> comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail_with_comment);
		init();
		// The passed order is read and refetched by id only when the intent carries extras; it is
		// displayed only after the fetch result replaces it.
		if (this.getIntent().getExtras() != null) {
			order = this.getIntent().getParcelableExtra("order");
			getOrder(order.getId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 240 is the request code the reply button in Holder uses, so a saved reply reloads the
		// order and rebuilds the comment rows.
		if (requestCode == 240 && resultCode == RESULT_OK) {
			getOrder(order.getId());
		}
	}

	private void init() {

		topbarLeft = (ImageButton) this.findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) this.findViewById(R.id.top_bar_right);
		topbarText = (TextView) this.findViewById(R.id.top_bar_text);
		topbarText.setText("订单详情");
		topbarRight.setVisibility(View.INVISIBLE);

		list = (ListView) this.findViewById(R.id.list);
		View header = View.inflate(this,
				R.layout.activity_orderdetail_with_comment_header, null);
		// The header is added before the adapter is set below, an order that older Android
		// versions require for ListView headers.
		list.addHeaderView(header);
		// 依次获取头部控件
		orderStatusView = (OrderStatusView) header
				.findViewById(R.id.order_status);
		dishContainer = (LinearLayout) header.findViewById(R.id.dish_container);
		order_maijia = (TextView) header.findViewById(R.id.canteen_window);
		maijiaTel = header.findViewById(R.id.windowTel);
		deliverMoney = (TextView) header.findViewById(R.id.deliverMoney);
		discountMoney = (TextView) header.findViewById(R.id.discountMoney);
		totalMoney = (TextView) header.findViewById(R.id.totalMoney);
		nickName = (TextView) header.findViewById(R.id.nickName);
		tel = (TextView) header.findViewById(R.id.tel);
		address = (TextView) header.findViewById(R.id.address);
		deliverTime = (TextView) header.findViewById(R.id.deliverTime);
		dealTime = (TextView) header.findViewById(R.id.dealTime);
		orderIdText = (TextView) header.findViewById(R.id.orderId);
		notes = (TextView) header.findViewById(R.id.notes);
		orderAction = (Button) header.findViewById(R.id.action_order);

		maijiaTel.setOnClickListener(this);

		topbarLeft.setOnClickListener(this);

		// The adapter starts with no data, so getCount is 0 until getDishComments fills it.
		adapter = new CommentAdapter(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					view.getLastVisiblePosition();
					view.getCount();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * An id of -1 means there is nothing to load. UserAction is created on the first call and
	 * reused afterwards. The listener dismisses any progress dialog it receives. Only code 0
	 * replaces the order and redraws the screen; other codes leave the previous data shown.
	 */
	private void getOrder(int orderId) {
		if (orderId == -1) {
			return;
		}
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		User user = QXApplication.getCurrentUser();
		String token = user.getToken();

		userAction.getDetailOrder(token, orderId,
				new ResultListener<Order>() {

					@Override
					public void onResult(int code, Order result, Object tag,
							ProgressDialog progressDialog) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (code == 0) {
							order = result;
							setData(order);
						}
					}
				});

	}

	/**
	 * Each dish name gets a leading space, so dishes A and B give " A B". isheat stays true only
	 * if no dish has isHeat 0. An empty or missing dish list gives "" and true.
	 */
	private PrintBean getPrintOrder() {
		PrintBean bean = new PrintBean();
		bean.setOrderId(order.getOrderId());
		bean.setReceiverName(order.getNickName());
		bean.setReceiverPhone(order.getCustomerTel());
		ArrayList<Dish> dishs = order.getDishList() != null ? order.getDishList() : new ArrayList<Dish>();
		String goodsname = "";
		boolean isheat = true;
		for (Dish d : dishs) {
			goodsname += " " + d.getDishName();
			if (d.getIsHeat() == 0) {// 非加热
				isheat = false;
			}
		}
		bean.setGoodsname(goodsname);
		bean.setIsheat(isheat);
		// A building id other than -1 selects the terminal-style address. School plus district go
		// to address1 and the building goes to address2. The receiver address joins all four
		// parts, so "S","D","B","T1" gives "SDBT1". Otherwise only the free-text address is used.
		if (order.getBuildingId() != -1) {
			bean.setAddress1(order.getSchoolName() + order.getDistrictName());
			bean.setAddress2(order.getBuildingName());
			bean.setMachineId(order.getTerminalId());
			bean.setReceiverAddress(order.getSchoolName()
					+ order.getDistrictName() + order.getBuildingName()
					+ order.getTerminalId());
		} else {
			bean.setReceiverAddress(order.getAddress());
		}
		return bean;
	}

	/**
	 * Scales by the screen density and truncates toward zero, so 42 at density 2.0 gives 84
	 * pixels.
	 */
	private final int dp2px(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}

	/**
	 * A null result is ignored. Dish rows are rebuilt only when the dish list is non-null, so a
	 * null list leaves the earlier rows in place.
	 */
	private void setData(Order order) {
		if (order == null) {
			return;
		}
		order_maijia.setText("顾客：" + order.getNickName());
		if (order.getDishList() != null) {
			dishContainer.removeAllViews();
			for (Dish d : order.getDishList()) {
				ItemView item = new ItemView(this);
				// -1 is MATCH_PARENT, so each row fills the width and is 42dp tall.
				item.setLayoutParams(new LinearLayout.LayoutParams(-1,
						dp2px(42)));
				item.setBackgroundColor(Color.WHITE);
				item.setPaddingLeft(20);
				item.setPaddingRight(20);
				item.setBottomLineColor(0xffe1e1e1);
				item.setTextWeight(8, 2, 3);
				item.setTextLeft(d.getDishName());
				item.setTextCenter("x" + d.getBuyCount());
				// The amount is price multiplied by count, so price 12 bought 3 times shows the
				// product 36 in whatever form its numeric type prints.
				item.setTextRight("￥" + d.getPrice() * d.getBuyCount());
				dishContainer.addView(item);
			}
		}
		// getDishComments reads the order field rather than this parameter; when called from
		// getOrder's listener both are the same object.
		getDishComments();
		deliverMoney.setText("￥" + order.getDeliverCost());
		discountMoney.setText("￥" + order.getDiscount());
		// The total adds food cost and delivery cost; the discount is shown on its own line and is
		// not subtracted here.
		totalMoney.setText("￥" + (order.getFoodCost() + order.getDeliverCost()));
		nickName.setText(order.getNickName());
		tel.setText(order.getCustomerTel());
		orderStatusView.setStatus(order.getOrderStatus());
		if (order.getBuildingId() != -1) {
			address.setText(order.getSchoolName() + order.getDistrictName()
					+ order.getBuildingName() + order.getTerminalId());
		} else {
			address.setText(order.getAddress());
		}
		deliverTime.setText(order.getDeliverTime());
		dealTime.setText(order.getDealTime());
		orderIdText.setText(order.getOrderId());
		notes.setText(order.getNotes());

		// Statuses not listed below leave the button untouched, so its layout default or an
		// earlier label stays visible.
		actionCode = order.getOrderStatus();

		switch (actionCode) {
		case 21:// 已付款
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已付款");
			break;

		case 31:// 已受理
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已受理");
			break;
		case 32:// 已拒绝
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已拒绝");
			break;
		case 33:// 已取消
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已取消");
			break;
		case 41:// 配送中
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("配送中");
			break;

		case 50:// 待评价
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("待评价");
			break;

		case 60:// 已完成
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已完成");
			break;
		case 420:// 已退款
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setText("已退款");
			break;
		default:
			break;
		}
	}

	/**
	 * The delete runs only after confirmation, and it relies on userAction, which exists only once
	 * getOrder has run. Success means code 0 with no ids returned. In that case the deleted order
	 * goes back to the caller under "delete_order" and the screen closes. Any other result leaves
	 * the screen open.
	 */
	private void deleteOrder() {
		confirmAction("删除订单", "确认要删除该订单？", new Runnable() {

			@Override
			public void run() {
				User user = QXApplication.getCurrentUser();
				String token = user.getToken();

				userAction.deleteOrder(true, token, order,
						new ResultListener<ArrayList<Integer>>() {

							@Override
							public void onResult(int code,
									ArrayList<Integer> result, Object tag,
									ProgressDialog progressDialog) {
								if (code == 0
										&& (result == null || result.size() == 0)) {

									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Intent intent = new Intent();
									intent.putExtra("delete_order", order);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});

			}
		});
	}

	/**
	 * The action runs only when the dialog reports button index 0; other indexes do nothing here.
	 */
	private void confirmAction(String title, String message,
			final Runnable action) {

		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnClickListener(new AlertDialog.OnClickListener() {

			@Override
			public void onClick(int which, String tag) {
				if (which == 0) {
					action.run();
				}
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.windowTel:
			// ACTION_DIAL opens the dialer with the customer's number filled in; it does not place
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ order.getCustomerTel()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.top_bar_left:
			finish();
			break;
		default:
			break;

		}
	}

	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(this, R.style.DialogTheme);

		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

	private void getDishComments() {
		
		// One Comment is built per dish, in dish-list order, from the order just loaded; they
		// replace the rows shown before. An order with no dish list shows none.
		comments = new ArrayList<Comment>();

		ArrayList<Dish> dishs = order.getDishList() != null ? order.getDishList() : new ArrayList<Dish>();
		for(int i=0; i<dishs.size();i++){
			Comment c = new Comment(dishs.get(i));
			comments.add(c);
		}
		// Clearing first matters because addData appends; without it each refresh would stack
		// another copy of every row.
		adapter.datas = null;
		adapter.addData(comments);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The datas field stays null until addData runs. getCount reports 0 until then, so getView is
	 * never asked for a row.
	 */
	private class CommentAdapter extends BaseAdapter{
		Context context;
		List<Comment> datas;
		public CommentAdapter(Context context) {
			super();
			this.context = context;
		}
		public void addData(List<Comment> datas){
			if(this.datas == null){
				this.datas = new ArrayList<Comment>();
			}
			this.datas.addAll(datas);
		}
		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Comment getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A Holder is created only for a newly inflated view, stored as its
			// tag, and reused for whatever comment later lands in that view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_orderdetail_with_comment_item, parent,
						false);
				Holder holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			Holder h = (Holder) convertView.getTag();
			h.setData(datas.get(position));
			return convertView;
		}
	}
	private class Holder
	{
		TextView dishname;
		TextView score;
		TextView commentText;
		Button reply;
		View replyWrapper;
		TextView replyString;
		public Holder(View view)
		{
			dishname = (TextView) view.findViewById(R.id.dishname);
			score = (TextView) view.findViewById(R.id.score);
			commentText = (TextView) view.findViewById(R.id.comment);
			reply = (Button) view.findViewById(R.id.reply);
			replyWrapper = view.findViewById(R.id.replyWrapper);
			replyString = (TextView) view.findViewById(R.id.replyString);
		}
		/**
		 * A recycled row keeps the previous comment's widget state, so both branches set the reply
		 * area's visibility and the button's enabled state explicitly. A non-empty reply is shown
		 * and disables the button; an empty or null reply hides the area and enables it.
		 */
		public void setData(final Comment comment)
		{
			dishname.setText(comment.getDishName());
			score.setText(comment.getGrade() + "分");
			commentText.setText(comment.getText());
			if(!TextUtils.isEmpty(comment.getReply())){
				reply.setEnabled(false);
				replyWrapper.setVisibility(View.VISIBLE);
				replyString.setText(comment.getReply());
			}else
			{
				replyWrapper.setVisibility(View.GONE);
				reply.setEnabled(true);
			}
			// A new listener is attached on every bind so the click uses this row's comment. It
			// sends the dish entry id and the order id, and the result returns through
			// onActivityResult with code 240.
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toreply = new Intent(OrderDetailWithComment.this, OrderCommentReply_.class);
					toreply.putExtra("dishId", comment.getOrders_dishes());
					toreply.putExtra("orderId", order.getId());
					startActivityForResult(toreply, 240);
				}
			});
		}
	}
}
