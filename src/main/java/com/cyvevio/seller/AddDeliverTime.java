/*
 * Lets the seller pick a delivery time on three wheels: a day label (dangtian or diertian), hour 0
 * to 23 and minute 0 to 59. The time is sent through UserAction. onCreate reads an optional
 * DeliverTime extra before the views are bound, afterViews builds and presets the wheels, and
 * commit reads them back. With the extra present, the screen edits that time by its id instead of
 * creating a new one. A reply with errorCode 0 sets RESULT_OK and closes the screen.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_delivertime)
public class AddDeliverTime extends Activity {

	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;

	@ViewById(R.id.top_bar_right)
	protected ImageButton topbarRight;

	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;

	@ViewById(R.id.wheel1)
	protected WheelView wheel1;

	@ViewById(R.id.wheel2)
	protected WheelView wheel2;

	@ViewById(R.id.wheel3)
	protected WheelView wheel3;

	@ViewById(R.id.commit)
	protected Button commit;

	UserAction userAction;
	String[] wheelString;
	String dangtian;
	String diertian;

	/**
	 * Null for a new time; when non-null, it switches the screen to edit mode and supplies the id
	 * to update.
	 */
	DeliverTime time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = getIntent().getParcelableExtra("deliverTime");
	}

	@AfterViews
	void afterViews() {
		topbarRight.setVisibility(View.INVISIBLE);

		topbarText.setText("添加送餐时间");

		wheel1.setVisibleItems(3);
		wheel2.setVisibleItems(3);
		wheel3.setVisibleItems(3);

		wheel1.setCyclic(true);
		wheel2.setCyclic(true);
		wheel3.setCyclic(true);

		dangtian = getString(R.string.dangtian);
		diertian = getString(R.string.diertian);
		// The labels alternate, so even indexes hold dangtian and odd indexes hold diertian;
		// commit maps the label, not the index, back to a date code.
		wheelString = new String[] { dangtian, diertian, dangtian, diertian,
				dangtian, diertian };
		StringAdapter wheelAdapter1 = new StringAdapter(this, wheelString);
		wheelAdapter1.setItemHeight(50);
		wheelAdapter1.setUnSelectTextColor(0xff2d3437);
		wheelAdapter1.setSelectTextColor(0xff00ce44);
		wheel1.setAdapter(wheelAdapter1);

		NumericAdapter wheelAdapter2 = new NumericAdapter(this, 0, 23);
		wheelAdapter2.setItemHeight(50);
		wheelAdapter2.setUnSelectTextColor(0xff2d3437);
		wheelAdapter2.setSelectTextColor(0xff00ce44);
		wheel2.setAdapter(wheelAdapter2);

		NumericAdapter wheelAdapter3 = new NumericAdapter(this, 0, 59);
		wheelAdapter3.setItemHeight(50);
		wheelAdapter3.setUnSelectTextColor(0xff2d3437);
		wheelAdapter3.setSelectTextColor(0xff00ce44);
		wheel3.setAdapter(wheelAdapter3);

		// A new time defaults to index 0 on the day wheel and to 12:00.
		if (time == null) {
			wheel1.setCurrentItem(0);
			wheel2.setCurrentItem(12);
			wheel3.setCurrentItem(0);
		} else {
			topbarText.setText("修改送餐时间");
			commit.setText("确认修改");
			int index1 = 0, index2 = 12, index3 = 0;

			// Date code 1 selects index 0 and code 2 selects index 1; any other code leaves index
			// 0.
			if (time.getDate() == 1) {
				index1 = 0;
			} else if (time.getDate() == 2) {
				index1 = 1;
			}

			try {
				// The stored time is expected as HH:MM:SS. For example, "08:30:00" gives hour
				// index 8 and minute index 30. Any other shape, or a parse error, keeps the
				// defaults. Both numeric wheels start at 0, so a value's index equals the value.
				String[] tt = time.getTime().split(":");
				if (tt != null && tt.length == 3) {
					index2 = Integer.valueOf(tt[0]);
					index3 = Integer.valueOf(tt[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			wheel1.setCurrentItem(index1);
			wheel2.setCurrentItem(index2);
			wheel3.setCurrentItem(index3);
		}
	}

	@Click(R.id.top_bar_left)
	void back() {
		finish();
	}

	@Click(R.id.commit)
	void commit() {
		System.out.println("提交");
		int wheelIndex1 = wheel1.getCurrentItem();
		// Because the label is looked up, both copies of each label give the same code; for
		// example, index 3 is diertian and yields date 2. date stays -1 only if the label matches
		// neither string.
		String wheelValue1 = wheelString[wheelIndex1];
		int date = -1;
		if (wheelValue1.equals(dangtian)) {
			date = 1;
		}
		if (wheelValue1.equals(diertian)) {
			date = 2;
		}
		int wheelValue2 = wheel2.getCurrentItem();
		int wheelValue3 = wheel3.getCurrentItem();

		if (userAction == null) {
			userAction = new UserAction(this);
		}
		String token = QXApplication.getCurrentUser().getToken();
		// Builds HH:MM:SS with zero padding and seconds fixed at 00. For example, hour 9 and
		// minute 5 give "09:05:00", the format afterViews parses.
		String timeStr = String.format("%02d", wheelValue2) + ":"
				+ String.format("%02d", wheelValue3) + ":" + "00";

		if (time != null) {
			userAction.updateDilevertime(token, time.getDeliverTimeId(), date,
					timeStr, new ResultListener<String>() {
						@Override
						public void onResult(int errorCode, String result,
								Object extra, ProgressDialog dialog) {
							// Only errorCode 0 closes the screen; on any other code the activity
							// stays open.
							if (errorCode == 0) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});

		} else {
			userAction.createDilevertime(token, date, timeStr,
					new ResultListener<String>() {
						@Override
						public void onResult(int errorCode, String result,
								Object extra, ProgressDialog dialog) {
							if (errorCode == 0) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});
		}
	}

	private class NumericAdapter extends NumericWheelAdapter {

		public NumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
			setEmptyItemResource(-1);
		}

		/**
		 * Every wheel item's text is set to 16sp after the base styling.
		 */
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}
	}

	private class StringAdapter extends ArrayWheelAdapter<String> {

		public StringAdapter(Context context, String[] items) {
			super(context, items);
			setEmptyItemResource(-1);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}
	}

}
