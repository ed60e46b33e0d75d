// Stand-in for the kankan.wheel library's text adapter base (not served by any registry): makes
// the item views a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected Context context;
	private int itemHeight = 40;
	private int selectTextColor = 0xff000000;
	private int unSelectTextColor = 0xff888888;
	private int emptyItemResource = -1;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Height of one row in dp.
	 */
	public void setItemHeight(int height) {
		itemHeight = height;
	}

	public void setSelectTextColor(int color) {
		selectTextColor = color;
	}

	public void setUnSelectTextColor(int color) {
		unSelectTextColor = color;
	}

	/**
	 * Layout for the blank rows at both ends; -1 means a plain empty row.
	 */
	public void setEmptyItemResource(int resource) {
		emptyItemResource = resource;
	}

	public int getItemHeightPx() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight,
				context.getResources().getDisplayMetrics());
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setSingleLine();
	}

	public View getItem(int index, boolean selected, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		view.setTextColor(selected ? selectTextColor : unSelectTextColor);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeightPx()));
		return view;
	}

	public View getEmptyItem(ViewGroup parent) {
		View view = emptyItemResource > 0
				? LayoutInflater.from(context).inflate(emptyItemResource, parent, false)
				: new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeightPx()));
		return view;
	}
}
