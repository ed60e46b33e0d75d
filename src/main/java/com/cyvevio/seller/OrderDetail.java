/*
 * Shows one order's details to a seller: the Order passed in the launching intent is read, the
 * print control is hidden for statuses 32, 33, 420 and 50, and the full order is then fetched by
 * id and drawn once the request succeeds. The fetched order replaces the field `order`, which
 * printing, dialing and deletion later read. Printing builds a PrintBean from that order and
 * either broadcasts it or opens a Bluetooth scan screen. Deletion goes through a confirmation
 * dialog and hands the deleted order back to the caller as the activity result.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.bean.PrintBean;
import com.cyvevio.seller.dialog.AlertDialog;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.view.ItemView;
import com.cyvevio.seller.view.OrderStatusView;

import java.util.ArrayList;

public class OrderDetail extends BaseActivity implements View.OnClickListener{

	private ImageButton topbarLeft,topbarRight;
	private TextView topbarText;
	OrderStatusView orderStatusView;
	LinearLayout dishContainer;
	TextView order_maijia,deliverMoney,discountMoney,totalMoney;
	TextView nickName,tel,address,deliverTime,dealTime,orderIdText,notes;
	View maijiaTel,printOrder;//订单对应窗口的电话按钮
	ScrollView scrollview;
	Button orderAction;
	
	/**
	 * Starts as the intent's copy and is replaced by the server's copy when getOrder succeeds; the
	 * click handlers and getPrintOrder dereference it.
	 */
	private Order order;
	
	/**
	 * Created lazily in getOrder and reused by deleteOrder, so deleteOrder relies on getOrder
	 * having run first.
	 */
	UserAction userAction;
	
	/**
	 * Holds the status last drawn by setData; stays -1 until a fetch succeeds.
	 */
	int actionCode=-1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		init();
		if(getIntent().getExtras()!=null){
			order=(Order) getIntent().getParcelableExtra("order");
			// These are the statuses labelled rejected, cancelled, refunded and awaiting review in
			// setData, so those orders get no print control.
			if(order.getOrderStatus()==32 || order.getOrderStatus()==33||order.getOrderStatus()==420||order.getOrderStatus()==50 ){
				printOrder.setVisibility(View.GONE);
			}
			// Until this request returns, the views show only their layout defaults.
			getOrder(order.getId());
		}
	}
	
	private void init(){
		topbarLeft=(ImageButton)findViewById(R.id.top_bar_left);
		topbarRight=(ImageButton)findViewById(R.id.top_bar_right);
		topbarText=(TextView)findViewById(R.id.top_bar_text);
		topbarText.setText("订单详情");
		topbarRight.setVisibility(View.INVISIBLE);
		orderStatusView=(OrderStatusView)findViewById(R.id.order_status);
		dishContainer=(LinearLayout)findViewById(R.id.dish_container);
		order_maijia=(TextView)findViewById(R.id.canteen_window);
		printOrder=findViewById(R.id.printOrder);
		maijiaTel=findViewById(R.id.windowTel);
		deliverMoney=(TextView)findViewById(R.id.deliverMoney);
		discountMoney=(TextView)findViewById(R.id.discountMoney);
		totalMoney=(TextView)findViewById(R.id.totalMoney);
		nickName=(TextView)findViewById(R.id.nickName);
		tel=(TextView)findViewById(R.id.tel);
		address=(TextView)findViewById(R.id.address);
		deliverTime=(TextView)findViewById(R.id.deliverTime);
		dealTime=(TextView)findViewById(R.id.dealTime);
		orderIdText=(TextView)findViewById(R.id.orderId);
		notes=(TextView)findViewById(R.id.notes);
		orderAction=(Button)findViewById(R.id.action_order);
		scrollview=(ScrollView)findViewById(R.id.scollview);
		
		maijiaTel.setOnClickListener(this);
		topbarLeft.setOnClickListener(this);
		printOrder.setOnClickListener(this);
	}
	
	private void getOrder(int id){
		// An id of -1 sends no request, so the screen stays unfilled.
		if(id!=-1){
			if(userAction==null){
				userAction=new UserAction(this);
			}
			String token=QXApplication.getCurrentUser().getToken();
			userAction.getDetailOrder(token, id, new ResultListener<Order>() {
				
				@Override
				public void onResult(int errorCode, Order result, Object extra,
						ProgressDialog dialog) {
					// The progress dialog is closed for every result, but the order and views
					// change only when errorCode is 0.
					if(dialog!=null&&dialog.isShowing()) dialog.dismiss();
					if(errorCode==0){
						order=result;
						setData(order);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the print payload from the current order; the dish loop fills goods name and heat
	 * flag, and the address depends on the building id.
	 */
	private PrintBean getPrintOrder(){
		PrintBean printBean=new PrintBean();
		printBean.setOrderId(order.getOrderId());
		printBean.setReceiverName(order.getNickName());
		printBean.setReceiverPhone(order.getCustomerTel());
		ArrayList<Dish> dishs=order.getDishList()!=null?order.getDishList():new ArrayList<Dish>();
		String goodsName="";
		boolean isHeat=true;
		// Names are joined with a leading space: dishes "A" and "B" give " A B". isHeat stays true
		// only if no dish has isHeat 0, and an empty or missing list gives true.
		for(Dish d:dishs){
			goodsName =goodsName+" "+ d.getDishName();
			if(d.getIsHeat()==0) isHeat=false;
		}
		printBean.setGoodsname(goodsName);
		printBean.setIsheat(isHeat);
		// A building id of -1 means the order uses its free-text address; otherwise the address is
		// joined from school, district, building name and terminal id, and the printer also gets
		// them split into two address lines plus a machine id.
		if(order.getBuildingId()!=-1){
			printBean.setAddress1(""+order.getSchoolName()+order.getDistrictName());
			printBean.setAddress2(order.getBuildingName());
			printBean.setMachineId(order.getTerminalId());
			printBean.setReceiverAddress(order.getSchoolName()+order.getDistrictName()+order.getBuildingName()+order.getTerminalId());
		}else{
			printBean.setReceiverAddress(order.getAddress());
		}
		
		return printBean;
	}
	
	private final int dp2px(int dp){
		  // Converts dp to pixels with the screen density and truncates: 42 dp at density 2.0
		  // gives 84 px.
		  return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	  }
	
	private void setData(Order order){
		if(order!=null){
			order_maijia.setText("顾客："+order.getNickName()) ;
			if(order.getDishList()!=null){
				// Clearing first keeps a second call from stacking rows; when the dish list is
				// null the old rows stay.
				dishContainer.removeAllViews();
				for(Dish d:order.getDishList()){
					ItemView item=new ItemView(this);
					item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(42)));
					item.setBackgroundColor(Color.WHITE);
					item.setPaddingLeft(20);
					item.setPaddingRight(20);
					item.setBottomLineColor(0xffe1e1e1);
					// Splits each row's width 8:2:3 between name, count and price.
					item.setTextWeight(8, 2, 3);
					item.setTextLeft(d.getDishName());
					item.setTextCenter("x"+d.getBuyCount());
					// Shows the line total, unit price multiplied by count, not the unit price.
					item.setTextRight("￥"+d.getPrice()*d.getBuyCount());
					dishContainer.addView(item);
				}
			}
			deliverMoney.setText("￥"+order.getDeliverCost());
			discountMoney.setText("￥"+order.getDiscount());
			// The total is food cost plus delivery cost; the discount shown above is not
			// subtracted.
			totalMoney.setText("￥"+(order.getFoodCost()+order.getDeliverCost()));
			nickName.setText(order.getNickName());
			tel.setText(order.getCustomerTel());
			orderStatusView.setStatus(order.getOrderStatus());
			// Same address rule as getPrintOrder, so screen and receipt match.
			if(order.getBuildingId()!=-1){
				address.setText(""+order.getSchoolName()+order.getDistrictName()+order.getBuildingName()+order.getTerminalId());
			}else{
				address.setText(order.getAddress());
			}
			
			deliverTime.setText(order.getDeliverTime());
			dealTime.setText(order.getDealTime());
			orderIdText.setText(order.getOrderId());
			notes.setText(order.getNotes());
			//显示按钮
			actionCode=order.getOrderStatus();
			// Each listed status shows the button with its label and clears the scroll view's
			// padding; any other status leaves both as the layout set them.
			switch(actionCode){
			case 21:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已付款");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 31:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已受理");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 32:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已拒绝");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 33:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已取消");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 41:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("配送中");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 50:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("待评价");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 60:
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已完成");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			case 420://已退款
				orderAction.setVisibility(View.VISIBLE);
				orderAction.setText("已退款");
				scrollview.setPadding(0, 0, 0, 0);
				break;
			default:
				break;
			}
		}
	}
	
	private void deleteOrder(){
		confirmAction("删除订单","确认要删除该订单？",new Runnable() {
			@Override
			public void run() {
				String token=QXApplication.getCurrentUser().getToken();
				// The activity finishes only when errorCode is 0 and the returned list is null or
				// empty; any other result leaves the screen and dialog as they are.
				userAction.deleteOrder(true,token, order, new ResultListener<ArrayList<Integer>>() {
					
					@Override
					public void onResult(int errorCode, ArrayList<Integer> result,
							Object extra,ProgressDialog dialog) {
						if(errorCode==0){
							if(result==null||result.size()==0){
								if(dialog!=null&&dialog.isShowing()) dialog.dismiss();
								Intent intent = new Intent();
								// The caller receives the deleted order under "delete_order" with
								// RESULT_OK.
								intent.putExtra("delete_order", order);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Shows a two-choice dialog and runs the action only when button index 0 is chosen; any other
	 * choice does nothing.
	 */
	private void confirmAction(String title,String msg,final Runnable action){
		final AlertDialog dialog=new AlertDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOnClickListener(new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(int which, String msg) {
				if(which==0) action.run();
			}
		});
		dialog.show();
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.printOrder:
			// 3: printer connected
			if(BlueToothService.getConnectState()==3){
				// The PrintBean rides under the "print" extra of this broadcast action.
				Intent printor = new Intent("com.cyvevio.bluetooth.ACTION_PRINT");
				printor.putExtra("print", getPrintOrder());
				sendBroadcast(printor);
			}else{
			Intent scanIntent = new Intent(this,BluetoothScanActivity.class);
            // Opens the scan screen for result with request code 78 so a printer can be picked.
            startActivityForResult(scanIntent, 78);
			}
			break;
		case R.id.windowTel:
			// ACTION_DIAL opens the dialer with the customer's number filled in; the user still
			// places the call.
			Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+order.getCustomerTel()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
		
	}
	/**
	 * Shows a notice dialog titled with the notice string and the given message.
	 */
	private void makeNotice(String message){
		NoticeDialog dialog=new NoticeDialog(this, R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

}
