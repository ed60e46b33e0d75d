/*
 * Lets the user pick a start date and an end date, then asks UserAction for dish sales over that
 * range and shows the total plus a per-dish list through StatisticsAdapter. Each date label opens
 * its own DatePicker, which is created once and reused. Picking a date updates both the label and
 * the date string sent to the server. The query button and the refresh button run the same query,
 * using the token of the current user.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.StatisticsAdapter;
import com.cyvevio.seller.bean.Sales;
import com.cyvevio.seller.dialog.DatePicker;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 菜品销售统计（统计一段时间内菜品的销售情况）
 */
@EActivity(R.layout.activity_statistics)
public class Statistics extends Activity{

	@ViewById(R.id.startTime)
	protected TextView startTime;
	
	@ViewById(R.id.endTime)
	protected TextView endTime;
	
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;
	
	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	
	@ViewById(R.id.top_bar_right)
	protected Button topbarRight;
	
	@ViewById(R.id.refresh)
	protected ImageButton refresh;
	
	@ViewById(R.id.sales)
	protected TextView sales;
	
	@ViewById(R.id.listview)
	protected ListView listview;
	
	UserAction userAction;
	
	StatisticsAdapter listAdapter;
	
	/**
	 * These stay empty until a date is picked and are sent as they are, so a query run before
	 * picking passes empty strings.
	 */
	String startDate = "";
	String endDate = "";
	
	@AfterViews
	void afterViews(){
		topbarText.setText("销售统计");
		topbarRight.setText("查询");
		// Both labels start with the down arrow, and the pickers swap it while they are open.
		setDrawableRight(startTime, (int)dp2px(10), R.drawable.down_arrow);
		setDrawableRight(endTime, (int)dp2px(10), R.drawable.down_arrow);
		listAdapter = new StatisticsAdapter(this);
		listview.setAdapter(listAdapter);
	}
	
	private final float dp2px(int dp){
		// Converts using the screen density, so on a 2.0-density screen 10 dp becomes 20 px;
		// callers truncate the result to int.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	private final void setDrawableRight(TextView view, int size, int resId){
		Drawable right = getResources().getDrawable(resId);
		// setCompoundDrawables draws with bounds that are already set, so the square size must be
		// applied first or the icon would have zero size.
		right.setBounds(0, 0, size, size);
		view.setCompoundDrawables(null, null, right, null);
	}
	
	@Click(R.id.top_bar_left)
	void back(){
		this.finish();
	}
	
	@Click(R.id.refresh)
	void refresh(){
		complete();
	}
	/**
	 * 设置开始日期
	 */
	@Click(R.id.startTime)
	void startTime(){
		// Points the arrow up while the picker is open; the dismiss listener below restores the
		// down arrow.
		setDrawableRight(startTime, (int)dp2px(10), R.drawable.down_arrow_top);
		if(startPicker==null){
			startPicker = new DatePicker(this);
			startPicker.setOnClickListener(new DatePicker.OnClickListener() {
				@Override
				public void onClick(int year, int month, int day) {
					startTime.setText(year+"年"+month+"月"+day+"日");
					// Numbers are joined without padding, so month 3 and day 7 give a year-3-7
					// string.
					startDate = year+"-"+month+"-"+day;
				}
			});
			startPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setDrawableRight(startTime, (int)dp2px(10), R.drawable.down_arrow);
				}
			});
		}
		startPicker.show();
	}
	
	/**
	 * 设置结束日期
	 */
	@Click(R.id.endTime)
	void endTime(){
		setDrawableRight(endTime, (int)dp2px(10), R.drawable.down_arrow_top);
		if(endPicker==null){
			endPicker = new DatePicker(this);
			endPicker.setOnClickListener(new DatePicker.OnClickListener() {
				@Override
				public void onClick(int year, int month, int day) {
					endTime.setText(year+"年"+month+"月"+day+"日");
					endDate = year+"-"+month+"-"+day;
				}
			});
			endPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setDrawableRight(endTime, (int)dp2px(10), R.drawable.down_arrow);
				}
			});
		}
		endPicker.show();
	}
	
	@Click(R.id.top_bar_right)
	void complete(){
		if(userAction==null){
			userAction = new UserAction(this);
		}
		String token = QXApplication.getCurrentUser().getToken();
		// The listener dismisses any progress dialog whatever the outcome. It updates the total
		// and the list only on errorCode 0, so a failed query leaves the previous results on
		// screen.
		userAction.getDishSales(token, startDate, endDate, new ResultListener<Sales>() {
			@Override
			public void onResult(int errorCode, Sales result, Object extra,
					ProgressDialog dialog) {
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(errorCode==0){
					sales.setText(result.getTotal()+"");
					listAdapter.setData(result.getDishs());
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/** 日期选择组件  */
	DatePicker startPicker;
	DatePicker endPicker;
}
