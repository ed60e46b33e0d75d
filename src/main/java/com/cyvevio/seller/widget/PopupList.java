package com.cyvevio.seller.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup list of titles below an anchor. A tap closes it and hands the tapped item to the
 * listener. The row at the set position is drawn in green.
 */
public class PopupList {

	protected final Context context;
	protected final ArrayList<String> titles;
	protected final PopupWindow window;
	private final ListView list;
	private final BaseAdapter adapter;
	private int itemHeight;
	private int position = -1;
	private OnMenuItemClickListener listener;

	public PopupList(Context context, ArrayList<String> titles) {
		this.context = context;
		this.titles = titles;
		itemHeight = dp(40);
		adapter = new BaseAdapter() {
			public int getCount() {
				return PopupList.this.titles.size();
			}

			public Object getItem(int i) {
				return PopupList.this.titles.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View convertView, ViewGroup parent) {
				TextView text = (TextView) convertView;
				if (text == null) {
					text = new TextView(PopupList.this.context);
					text.setGravity(Gravity.CENTER);
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				text.setMinHeight(itemHeight);
				text.setText(PopupList.this.titles.get(i));
				text.setTextColor(i == position ? 0xff00ce44 : 0xff2d3437);
				return text;
			}
		};
		list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				window.dismiss();
				if (listener != null) {
					listener.onOptionsItemSelected(new MenuItem(i, PopupList.this.titles.get(i)));
				}
			}
		});
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void setBackgroundResource(int resid) {
		window.setBackgroundDrawable(context.getResources().getDrawable(resid));
	}

	/**
	 * Rows are height dp tall and the list shows count of them.
	 */
	public void setItemHeight(int height, int count) {
		itemHeight = dp(height);
		window.setHeight(itemHeight * count);
	}

	/**
	 * The width in dp when dip is true, else in pixels.
	 */
	public void setWidth(boolean dip, int width) {
		window.setWidth(dip ? dp(width) : width);
	}

	public void setScrollBarEnabled(boolean enabled) {
		list.setVerticalScrollBarEnabled(enabled);
	}

	/**
	 * Marks the row at position and scrolls it into view.
	 */
	public void setPosition(int position) {
		this.position = position;
		list.setSelection(position);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the list below anchor; Gravity.CENTER centres it under the anchor.
	 */
	public void show(View anchor, int gravity) {
		adapter.notifyDataSetChanged();
		int x = gravity == Gravity.CENTER ? (anchor.getWidth() - window.getWidth()) / 2 : 0;
		window.showAsDropDown(anchor, x, 0);
	}

	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	protected int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	public static class MenuItem {
		private final int position;
		private final String title;

		MenuItem(int position, String title) {
			this.position = position;
			this.title = title;
		}

		public int getPosition() {
			return position;
		}

		public String getTitle() {
			return title;
		}
	}

	public interface OnMenuItemClickListener {
		void onOptionsItemSelected(MenuItem item);
	}
}
