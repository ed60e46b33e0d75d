package com.cyvevio.seller.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import java.util.ArrayList;

/**
 * A popup list of added titles, shown in the middle of the activity's window.
 */
public class PopupMenu extends PopupList {

	public PopupMenu(Context context) {
		super(context, new ArrayList<String>());
	}

	public void add(String title) {
		titles.add(title);
		notifyDataSetChanged();
	}

	/**
	 * Width in dp.
	 */
	public void setWidth(int width) {
		setWidth(true, width);
	}

	public void show() {
		window.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
