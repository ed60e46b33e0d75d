/*
 * Draws a bottom bar of four tabs, inflated from a layout, where each tab is a FrameLayout holding
 * a label TextView with a top icon and a badge TextView. Only one tab has the selected look at a
 * time. changeBottomButtonState restores the previous tab's unselected look through the saved
 * SelectButton, then gives the new tab its selected icon and text color. Taps arrive in onClick,
 * which updates selectId and reports the tab index, 0 to 3, to the registered listener. setSelect
 * changes the selection from code without reporting it. init must run initDrawable before the
 * first changeBottomButtonState, because that call uses the drawables and colors it loads.
 */
package com.cyvevio.seller.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.seller.R;

public class BottomButton extends LinearLayout implements
		View.OnClickListener {
	/**
	 * The four clickable tab containers; onClick tells them apart by their view id.
	 */
	FrameLayout button_0, button_1, button_2,
			button_3;

	/**
	 * Label views whose top compound drawable is swapped between each tab's select and unselect
	 * icons.
	 */
	TextView button0_text;
	TextView button1_text;
	TextView button2_text;
	TextView button3_text;
	
	/**
	 * Badge views filled by showNotice; they hold a count as text, not an image.
	 */
	TextView image0;
	TextView image1;
	TextView image2;
	TextView image3;

	/**
	 * Icons for each tab, sized to 38 dp and tinted by initDrawable, or replaced as given by
	 * setDrawable.
	 */
	Drawable button0_select;
	Drawable button0_unselect;

	Drawable button1_select;
	Drawable button1_unselect;

	Drawable button2_select;
	Drawable button2_unselect;

	Drawable button3_select;
	Drawable button3_unselect;

	/**
	 * Colors loaded once from resources in initDrawable; changeBottomButtonState uses the selected
	 * text color and the unselected text and background colors.
	 */
	int buttonSelectTextColor, buttonUnselectTextColor;
	int iconSelectColor, iconUnselectColor;
	int buttonSelectBackgroundColor,buttonUnselectBackgroundColor;
	/**
	 * Starts at 0 to match init, which gives tab 0 the selected look; onClick compares against it
	 * to ignore taps on the current tab.
	 */
	int selectId = 0;// 被选择的按钮ID
	/**
	 * The tab last selected, kept so the next change can restore its unselected look; it is null
	 * only until init's first change.
	 */
	SelectButton selectButton;

	public BottomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomButton(Context context) {
		super(context);
		init(context);
	}

	
	/**
	 * Record of the selected tab's container, label and unselected icon; setDrawable may replace
	 * unselectDrawable while that tab stays selected.
	 */
	private class SelectButton {
		FrameLayout button;
		TextView lastChoosed;
		Drawable unselectDrawable;
		public SelectButton(FrameLayout button, TextView textView, Drawable unselect) {
			super();
			this.button = button;
			lastChoosed = textView;
			this.unselectDrawable = unselect;
		}
		
	}

	/**
	 * Order matters: the views must be found before initDrawable assigns their icons, and the
	 * colors it loads must exist before tab 0 is selected at the end.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.custom_bottom_button,
				this, true);
		button_0 = (FrameLayout) findViewById(R.id.bottom_button_0);
		button_1 = (FrameLayout) findViewById(R.id.bottom_button_1);
		button_2 = (FrameLayout) findViewById(R.id.bottom_button_2);
		button_3 = (FrameLayout) findViewById(R.id.bottom_button_3);

		button0_text = (TextView) findViewById(R.id.bottom_button_0_inner_text);
		button1_text = (TextView) findViewById(R.id.bottom_button_1_inner_text);
		button2_text = (TextView) findViewById(R.id.bottom_button_2_inner_text);
		button3_text = (TextView) findViewById(R.id.bottom_button_3_inner_text);
		
		image0 = (TextView) findViewById(R.id.bottom_button_0_inner_news);
		image1 = (TextView) findViewById(R.id.bottom_button_1_inner_news);
		image2 = (TextView) findViewById(R.id.bottom_button_2_inner_news);
		image3 = (TextView) findViewById(R.id.bottom_button_3_inner_news);

		initDrawable();

		// Each tab routes its click to this class's onClick, not to the listener stored by
		// setOnClickListener.
		button_0.setOnClickListener(this);
		button_1.setOnClickListener(this);
		button_2.setOnClickListener(this);
		button_3.setOnClickListener(this);
		changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);

	}
	/**
	 * On the first call selectButton is null, so nothing is restored. Later calls reset the old
	 * tab's background, text color and icon before styling the new one. Calling it for the tab
	 * already selected resets that label and then restyles it, so it ends with the selected look.
	 */
	private void changeBottomButtonState(FrameLayout button, TextView target, Drawable select, Drawable unselect) {
		if (selectButton != null) {
			selectButton.button.setBackgroundColor(buttonUnselectBackgroundColor);
			selectButton.lastChoosed.setTextColor(buttonUnselectTextColor);
			selectButton.lastChoosed.setCompoundDrawables(null, selectButton.unselectDrawable, null, null);
		}
		target.setCompoundDrawables(null, select, null, null);
		target.setTextColor(buttonSelectTextColor);
		selectButton = new SelectButton(button, target, unselect);	
	}
	private void initDrawable() {
		// 38 dp converted to pixels and truncated to an int; at density 3.0 this is 114 px.
		int dp_40 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 38, getContext().getResources()
						.getDisplayMetrics());
		iconUnselectColor = getContext().getResources().getColor(
				R.color.bottom_button_group_iconcolor_unselect);
		iconSelectColor = getContext().getResources().getColor(
				R.color.bottom_button_group_iconcolor_select);
		button0_unselect = getContext().getResources().getDrawable(
				R.drawable.bottom_button_1_unselect);
		button0_unselect.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		// SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps its
		// shape and takes a single tint.
		button0_unselect.setColorFilter(new PorterDuffColorFilter(
				iconUnselectColor, PorterDuff.Mode.SRC_ATOP));

		button0_select = getContext().getResources().getDrawable(
				R.drawable.bottom_button_1_select);
		System.out.println("button----> " + button0_select);
		button0_select.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button0_select.setColorFilter(new PorterDuffColorFilter(
				iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		button1_unselect = getContext().getResources().getDrawable(
				R.drawable.bottom_button_2_unselect);
		button1_unselect.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button1_unselect.setColorFilter(new PorterDuffColorFilter(
				iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		button1_select = getContext().getResources().getDrawable(
				R.drawable.bottom_button_2_select);
		button1_select.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button1_select.setColorFilter(new PorterDuffColorFilter(
				iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		button2_unselect = getContext().getResources().getDrawable(
				R.drawable.bottom_button_3_unselect);
		button2_unselect.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button2_unselect.setColorFilter(new PorterDuffColorFilter(
				iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		button2_select = getContext().getResources().getDrawable(
				R.drawable.bottom_button_3_select);
		button2_select.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button2_select.setColorFilter(new PorterDuffColorFilter(
				iconSelectColor, PorterDuff.Mode.SRC_ATOP));
		button3_unselect = getContext().getResources().getDrawable(
				R.drawable.bottom_button_4_unselect);
		button3_unselect.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button3_unselect.setColorFilter(new PorterDuffColorFilter(
				iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
		button3_select = getContext().getResources().getDrawable(
				R.drawable.bottom_button_4_select);
		button3_select.setBounds(0, 0, dp_40, dp_40);// 要保证Drawable有大小，否则无法显示
		button3_select.setColorFilter(new PorterDuffColorFilter(
				iconSelectColor, PorterDuff.Mode.SRC_ATOP));

		buttonSelectTextColor = getContext().getResources().getColor(
				R.color.bottom_button_group_textcolor_select);
		buttonUnselectTextColor = getContext().getResources().getColor(
				R.color.bottom_button_group_textcolor_unselect);
		buttonSelectBackgroundColor = getContext().getResources().getColor(
				R.color.bottom_button_group_framecolor_select);
		buttonUnselectBackgroundColor = getContext().getResources().getColor(
				R.color.bottom_button_group_framecolor_unselect);

		// Every label starts with its unselected icon; init then switches tab 0 to its selected
		// one.
		button0_text.setCompoundDrawables(null, button0_unselect, null, null);
		button1_text.setCompoundDrawables(null, button1_unselect, null, null);
		button2_text.setCompoundDrawables(null, button2_unselect, null, null);
		button3_text.setCompoundDrawables(null, button3_unselect, null, null);
	}



	@Override
	public void onClick(View v) {
		// Clicks from views other than the four tabs fall to default and do nothing.
		switch (v.getId()) {
		case R.id.bottom_button_0:
			// A tap on the tab already selected changes nothing and does not reach the listener.
			if (selectId != 0) {
				changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);
				selectId = 0;
				// The listener is called only after the look and selectId are updated, so
				// getSelectId already returns the new index inside the callback.
				if (listener != null)
					listener.onClick(0);
			}
			break;
		case R.id.bottom_button_1:
			if (selectId != 1) {
				changeBottomButtonState(button_1, button1_text, button1_select, button1_unselect);
				selectId = 1;
				if (listener != null)
					listener.onClick(1);
			}

			break;
		case R.id.bottom_button_2:
			if (selectId != 2) {
				changeBottomButtonState(button_2, button2_text, button2_select, button2_unselect);
				selectId = 2;
				if (listener != null)
					listener.onClick(2);
			}

			break;
		case R.id.bottom_button_3:
			if (selectId != 3) {
				changeBottomButtonState(button_3, button3_text, button3_select, button3_unselect);
				selectId = 3;
				if (listener != null)
					listener.onClick(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Selects a tab from code without calling the listener and without the same-tab check, so it
	 * restyles even the current tab. Ids outside 0 to 3 are ignored.
	 */
	public void setSelect(int id) {
		switch (id) {
		case 0:
			changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);
			selectId = 0;
			break;
		case 1:
			changeBottomButtonState(button_1, button1_text, button1_select, button1_unselect);
			selectId = 1;
			break;
		case 2:
			changeBottomButtonState(button_2, button2_text, button2_select, button2_unselect);
			selectId = 2;
			break;
		case 3:
			changeBottomButtonState(button_3, button3_text, button3_select, button3_unselect);
			selectId = 3;
			break;
		default:
			break;
		}

	}

	public int getSelectId() {
		return selectId;
	}

	/**
	 * Tab selection callback, given the index 0 to 3 of the newly selected tab.
	 */
	public interface OnClickListener {
		public void onClick(int id);
	}

	OnClickListener listener;
	/**
	 * Shows count d on the badge of the tab at position. Any value above 99 shows as 99+, and zero
	 * or a negative value hides the badge with INVISIBLE, so the layout does not shift. For
	 * example, d = 150 shows 99+ and d = 7 shows 7. Positions outside 0 to 3 match no case and
	 * change nothing.
	 */
	public void showNotice(int position, int d) {
		String text = "" + d;
		if (d > 99) text = "99+";
		switch (position) {
		case 0 :
			if (d > 0) {
				image0.setVisibility(View.VISIBLE);
				image0.setText(text);
			} else {
				image0.setVisibility(View.INVISIBLE);
			}
			break;
		case 1 :
			if (d > 0) {
				image1.setVisibility(View.VISIBLE);
				image1.setText(text);
			} else {
				image1.setVisibility(View.INVISIBLE);
			}
			break;
		case 2 :
			if (d > 0) {
				image2.setVisibility(View.VISIBLE);
				image2.setText(text);
			} else {
				image2.setVisibility(View.INVISIBLE);
			}
			break;
		case 3 :
			if (d > 0) {
				image3.setVisibility(View.VISIBLE);
				image3.setText(text);
			} else {
				image3.setVisibility(View.INVISIBLE);
			}
			break;
		}
		
	}

	/**
	 * Overloads the inherited View setter by parameter type; this one stores the tab listener,
	 * which may be null to stop callbacks.
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces both icons of tab id, sized to 32 dp and used without a tint; both must be non-null
	 * because their bounds are set first. If the tab is selected, its label shows the new select
	 * icon and the saved record takes the new unselect icon, so a later change restores that one.
	 * Otherwise the label shows the new unselect icon. Ids outside 0 to 3 still get their bounds
	 * set but change no tab.
	 */
	public void setDrawable(int id, Drawable select,
			Drawable unselect) {
		int dp_40 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources()
						.getDisplayMetrics());
		select.setBounds(0, 0, dp_40, dp_40);
		unselect.setBounds(0, 0, dp_40, dp_40);

		switch (id) {
		case 0:
			button0_select = select;
			button0_unselect = unselect;
			if (selectId == id)	{
				button0_text.setCompoundDrawables(null, button0_select, null,
						null);
				selectButton.unselectDrawable = unselect;
			}
			else
				button0_text.setCompoundDrawables(null, button0_unselect, null,
						null);
			break;
		case 1:
			button1_select = select;
			button1_unselect = unselect;
			if (selectId == id)	{
				button1_text.setCompoundDrawables(null, button1_select, null,
						null);
				selectButton.unselectDrawable = unselect;
			}
			else
				button1_text.setCompoundDrawables(null, button1_unselect, null,
						null);
			break;
		case 2:
			button2_select = select;
			button2_unselect = unselect;
			if (selectId == id)	{
				button2_text.setCompoundDrawables(null, button2_select, null,
						null);
				selectButton.unselectDrawable = unselect;
			}
			else
				button2_text.setCompoundDrawables(null, button2_unselect, null,
						null);
			break;
		case 3:
			button3_select = select;
			button3_unselect = unselect;
			if (selectId == id)	{
				button3_text.setCompoundDrawables(null, button3_select, null,
						null);
				selectButton.unselectDrawable = unselect;
			}
			else
				button3_text.setCompoundDrawables(null, button3_unselect, null,
						null);
			break;
		default:
			break;
		}
	}

}
