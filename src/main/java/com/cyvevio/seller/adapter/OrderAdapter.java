/*
 * Lists orders for the seller and turns each row's two buttons into status changes on the server.
 * Holder.setData picks button labels and an option code from the order status and stores the order
 * itself as a second tag; one shared click listener reads both tags and routes to reject, accept,
 * deliver or delete. Reject and delete first ask through confirmAction, while accept and deliver
 * call the server at once. Each server call uses the current user's token, and on success the
 * adapter updates the order in memory or drops it from the list, redraws, and shows a notice
 * dialog.
 */
package com.cyvevio.seller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.dialog.AlertDialog;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

	ArrayList<Order> orders;
	Activity          activity;
	/**
	 * Created in the constructor; the status methods recreate it if it is null before use.
	 */
	UserAction userAction;

	/**
	 * Option codes stored in the buttons' option_type tag; the values only need to differ from one
	 * another, and OPTION_NONE matches no branch in the click listener, so a button carrying it
	 * does nothing.
	 */
	private static final int OPTION_ACCEPT = 44;
	private static final int OPTION_REJECT = 55;
	private static final int OPTION_DELETE = 33;
	private static final int OPTION_DELIVER = 66;
	private static final int OPTION_NONE    = -11;

	public OrderAdapter(Activity activity) {
		this.activity = activity;
		this.userAction = new UserAction(activity);
	}

	/**
	 * Stores the list without notifying; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<Order> p_orders) {
		orders = p_orders;
	}

	/**
	 * Empties the caller's list in place rather than a copy, then redraws with no rows.
	 */
	public void clear() {
		if (orders != null) {
			orders.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Matches by order id and removes the first hit only; the break keeps the for-each from
	 * continuing over a list it just changed, which would throw ConcurrentModificationException.
	 */
	public void remove(int ruleid) {
		for (Order l : orders) {
			if (l.getId() == ruleid) {
				orders.remove(l);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders != null ? orders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.f1_list_item, parent, false);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		// Every row passes through the branch above when first made, so the tag here is always a
		// Holder.
		Holder h = (Holder) convertView.getTag();
		h.setData(orders.get(position));
		return convertView;
	}

	/**
	 * Asks for confirmation first; only when the seller confirms is the order moved from its
	 * current status to 32 on the server.
	 */
	private void rejectOrder(final Order order) {
		this.confirmAction("拒绝订单", "确认要拒绝该订单？", new Runnable() {
			@Override
			public void run() {
				if(userAction==null)
				{
					userAction = new UserAction(activity);
				}
				final String seller_token = QXApplication.getCurrentUser().getToken();
				// The status the row was showing and the target status are both sent, along with
				// the order id.
				userAction.updateOrderStatus(seller_token, order.getId(), order.getOrderStatus(), 32,
						new ResultListener<String>() {
					@Override
					public void onResult(int resultCode,
							String result, Object rawResult,
							ProgressDialog dialog) {
						// The request's progress dialog may come back still open, so it is closed
						// before the result notice appears.
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						if(resultCode==0){
							// Updating the local order and redrawing makes setData choose the
							// layout for 32, which shows text in place of buttons.
							order.setOrderStatus(32);
							notifyDataSetChanged();
							makeNotice("拒绝订单成功！");
						}else{
							makeNotice("拒绝订单失败！");
						}
					}
				});
			}
		});
	}
	
	/**
	 * Runs without confirmation. Example: tapping accept on a row at 21 sends 21 to 31; on success
	 * the order becomes 31 and the redraw leaves only the deliver button.
	 */
	private void acceptOrder(final Order order) {
		if(userAction==null)
		{
			userAction = new UserAction(activity);
		}
		final String seller_token = QXApplication.getCurrentUser().getToken();
		userAction.updateOrderStatus(seller_token, order.getId(), order.getOrderStatus(), 31,
				new ResultListener<String>() {
			@Override
			public void onResult(int resultCode,
					String result, Object rawResult,
					ProgressDialog dialog) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(resultCode==0){
					order.setOrderStatus(31);
					notifyDataSetChanged();
					makeNotice("接受订单成功！");
				}else{
					makeNotice("接受订单失败！");
				}
			}
		});
	}
		
	/**
	 * Moves an order from its current status to 41 with no confirmation; after success the redrawn
	 * row shows text in place of buttons.
	 */
	private void confirmDeliverOrder(final Order order) {
		if(userAction==null)
		{
			userAction = new UserAction(activity);
		}
		final String seller_token = QXApplication.getCurrentUser().getToken();
		userAction.updateOrderStatus(seller_token, order.getId(), order.getOrderStatus(), 41,
				new ResultListener<String>() {
			@Override
			public void onResult(int resultCode,
					String result, Object rawResult,
					ProgressDialog dialog) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if(resultCode==0){
					order.setOrderStatus(41);
					notifyDataSetChanged();
					makeNotice("更新订单成功！");
				}else{
					makeNotice("更新订单失败！");
				}
			}
		});
	}
	
	// Each option button carries its action type and target order as tags
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener, so the view id tells which button fired and the
			// tags say what it stands for; the first button acts only on OPTION_REJECT, the second
			// on accept, deliver or delete.
			switch (v.getId()) {
			case R.id.f2_item_cancel:
				// setData sets option_type in every status branch before it attaches this
				// listener, so the tag is present when a click arrives.
				int option = (Integer) v.getTag(R.integer.option_type);
				Order target = (Order) v.getTag(R.integer.option_target);
				if (option == OPTION_REJECT) {
					rejectOrder(target);
				} 
				break;
			case R.id.f2_item_pay:
				option = (Integer) v.getTag(R.integer.option_type);
				target = (Order) v.getTag(R.integer.option_target);
				if(option==OPTION_ACCEPT){
					acceptOrder(target);
				}else if(option==OPTION_DELIVER){
					confirmDeliverOrder(target);
				}else if(option==OPTION_DELETE){
					deleteOrder(target);
				}
			default:
			}
		}
	};

	/**
	 * Shows an alert with the given title and message and runs the action only when the dialog
	 * reports what == 1; any other choice drops it without a server call.
	 */
	private void confirmAction(String title, String msg,
			final Runnable action) {
		AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOnClickListener(new AlertDialog.OnClickListener() {
			@Override
			public void onClick(int what, String data) {
				if (what == 1) {
					action.run();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * A confirmed delete calls the server; the row leaves the list only when resultCode is 0 and
	 * the returned id list is null or empty, so any ids returned count as failure.
	 */
	private void deleteOrder(final Order order){
		confirmAction("删除订单", "确认要删除该订单？", new Runnable() {
			@Override
			public void run() {
				String token = QXApplication.getCurrentUser().getToken();
				userAction.deleteOrder(true, token, order, new ResultListener<ArrayList<Integer>>() {
					@Override
					public void onResult(int resultCode,
							ArrayList<Integer> result, Object rawResult,
							ProgressDialog dialog) {
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						if(resultCode==0&&
								(result==null||result.size()==0)){
							// Removal is by object equality on the shared list, so the caller's
							// list loses the order too.
							orders.remove(order);
							notifyDataSetChanged();
							makeNotice("删除订单成功!");
						}else{
							makeNotice("删除订单失败！");
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a fresh NoticeDialog in DialogTheme for each message, titled with the notice string
	 * resource.
	 */
	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(activity, R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}
	
	private class Holder {
		TextView time;
		TextView canteenName;
		TextView nickName;
		TextView phone;
		TextView dishs;
		TextView priceoff;
		TextView price;
		Button option1;
		Button option2;
		TextView extra;

		public Holder(View v) {
			this.time = (TextView) v.findViewById(R.id.f2_item_time);
			this.canteenName = (TextView) v.findViewById(R.id.f2_item_canteenname);
			this.nickName = (TextView) v.findViewById(R.id.f2_item_nickname);
			this.phone = (TextView) v.findViewById(R.id.f2_item_phone);
			this.dishs = (TextView) v.findViewById(R.id.f2_item_dishs);
			this.priceoff = (TextView) v.findViewById(R.id.f2_item_priceoff);
			this.price = (TextView) v.findViewById(R.id.f2_item_price);
			this.option1 = (Button) v.findViewById(R.id.f2_item_cancel);
			this.option2 = (Button) v.findViewById(R.id.f2_item_pay);
			this.extra = (TextView) v.findViewById(R.id.f2_item_extra);
		}

		/**
		 * Fills every text view on each bind, so a recycled row shows nothing from its previous
		 * order.
		 */
		public void setData(Order order) {
			this.time.setText(order.getUpdateTime());
			this.canteenName.setText(order.getCanteenName()+"-"+order.getWindowName());
			this.nickName.setText(order.getNickName());
			this.phone.setText(order.getCustomerTel());
			this.dishs.setText(order.getDishListString());
			this.priceoff.setText(order.getPromotionList());
			// The sum sits in parentheses so it is worked out before the label is appended;
			// without them, numeric costs would be joined as text instead of added.
			this.price.setText((order.getFoodCost() + order.getDeliverCost()) + "元");			
			// Status to buttons: 21 reject/accept, 31 deliver, 32/33 refund text, 41 delivering
			// text, 50 awaiting-review text, 60 and 420 delete. Any other status shows neither
			// buttons nor text and sets both tags to OPTION_NONE, so a recycled row keeps nothing
			// of the previous order's.
			switch (order.getOrderStatus()) {			
			case 21:
				this.option1.setVisibility(View.VISIBLE);
				this.option2.setVisibility(View.VISIBLE);
				this.extra.setVisibility(View.GONE);
				this.option1.setText("拒绝");			
				this.option2.setText("接单");
				this.option1.setTag(R.integer.option_type, OPTION_REJECT);
				this.option2.setTag(R.integer.option_type, OPTION_ACCEPT);
				break;
				
			case 31:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.VISIBLE);
				this.extra.setVisibility(View.GONE);
				this.option2.setText("发货");
				this.option1.setTag(R.integer.option_type, OPTION_NONE);	
				this.option2.setTag(R.integer.option_type, OPTION_DELIVER);				
				break;
				
			case 32:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.GONE);
				this.extra.setVisibility(View.VISIBLE);
				this.extra.setText("退款中");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_NONE);
				break;
			case 33:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.GONE);
				this.extra.setVisibility(View.VISIBLE);
				this.extra.setText("退款中");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_NONE);
				break;
			case 41:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.GONE);
				this.extra.setVisibility(View.VISIBLE);
				this.extra.setText("配送中");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_NONE);
				break;
			case 50:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.GONE);
				this.extra.setVisibility(View.VISIBLE);
				this.extra.setText("待评价");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_NONE);
				break;
			case 60:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.VISIBLE);
				this.extra.setVisibility(View.GONE);
				this.option2.setText("删除");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_DELETE);
				break;
			case 420:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.VISIBLE);
				this.extra.setVisibility(View.GONE);
				this.option2.setText("删除");
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_DELETE);
				break;
			default:
				this.option1.setVisibility(View.GONE);
				this.option2.setVisibility(View.GONE);
				this.extra.setVisibility(View.GONE);
				this.option1.setTag(R.integer.option_type,OPTION_NONE);
				this.option2.setTag(R.integer.option_type, OPTION_NONE);
				break;
			}			
			// The target tag is refreshed on every bind, whatever the status, so the listener
			// reads the order this row now shows.
			this.option1.setTag(R.integer.option_target, order);
			this.option2.setTag(R.integer.option_target, order);
			// The same listener instance serves every button; all routing depends on the tags set
			// above.
			this.option1.setOnClickListener(onClickListener);
			this.option2.setOnClickListener(onClickListener);
		}
	}
}
