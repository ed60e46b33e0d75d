/*
 * Shows a small loading dialog whose content is built in code rather than inflated: a horizontal
 * row with a 30dp spinner using R.drawable.loading_progress and a single-line label beside it, on
 * a white window. Callers set the label with setMessage and can hide the spinner to show text
 * only.
 */
package com.cyvevio.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevio.seller.R;

public class ProgressDialog extends Dialog{
	ProgressBar progressBar;
	TextView text;
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	public ProgressDialog(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context){
		// requestFeature has to run before setContentView at the end of init; the platform rejects
		// window features once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.HORIZONTAL);
		rootView.setMinimumHeight(dp2px(40));
		rootView.setPadding(dp2px(12),dp2px(10),dp2px(12),dp2px(10));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(30),dp2px(30));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = dp2px(10);
		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(lp);
		Drawable d = getContext().getResources().getDrawable(R.drawable.loading_progress);
		d.setBounds(1, 1, dp2px(30), dp2px(30));
		progressBar.setIndeterminate(false);
		progressBar.setIndeterminateDrawable(d);
		rootView.addView(progressBar);
		
		text = new TextView(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,dp2px(30));
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.rightMargin = dp2px(10);
		text.setLayoutParams(lp1);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setTextColor(Color.BLACK);
		// A minimum width of 85dp keeps the dialog from shrinking around short labels; long labels
		// are cut with an ellipsis at the end.
		text.setMinWidth(dp2px(85));
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		rootView.addView(text);
		setContentView(rootView);
	}
	/**
	 * Converts density-independent pixels to pixels for the current screen, truncating: at density
	 * 1.5, dp2px(30) is 45 and dp2px(85) is 127.
	 */
	final int dp2px(int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}
	public void setMessage(CharSequence text){
		this.text.setText(text);
	}
	/**
	 * Takes a string resource id.
	 */
	public void setMessage(int text){
		this.text.setText(text);
	}
	/**
	 * Sets the label and spinner visibility together; pass View.GONE to drop the spinner's space
	 * as well.
	 */
	public void setMessage(CharSequence text,int progressVisibility){
		this.text.setText(text);
		progressBar.setVisibility(progressVisibility);
	}
	public void setProgressBarVisibility(int progressVisibility){
		progressBar.setVisibility(progressVisibility);
	}
}
