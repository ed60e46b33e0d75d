/*
 * Builds a list footer row in code: a single-line centered label with a small spinner to its left.
 * setText stores three captions, for idle, loading and finished, and shows the idle one.
 * setLoading and complete then switch between the captions and show the spinner only while
 * loading. Until setText is called, all three stored captions are null.
 */
package com.cyvevio.seller.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterLoadingView extends RelativeLayout {
	private CharSequence text, loading, complete;
	private TextView textView;
	private ProgressBar progressBar;

	public FooterLoadingView(Context context) {
		super(context);
		init();

	}

	public FooterLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FooterLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	private void init() {
		setMinimumHeight(dp2px(46));
		textView = new TextView(getContext());
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				dp2px(30));
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A fixed id is needed so the spinner's LEFT_OF rule can refer to this label.
		textView.setId(133);
		textView.setLayoutParams(lp1);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		addView(textView);

		progressBar = new ProgressBar(getContext());
		LayoutParams lp = new LayoutParams(dp2px(20), dp2px(20));
		lp.addRule(RelativeLayout.LEFT_OF, textView.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = dp2px(6);
		progressBar.setLayoutParams(lp);
		addView(progressBar);
	}

	/**
	 * Loads resId as the spinner's indeterminate drawable, with bounds from 1 px to 30 dp.
	 */
	public void setProgressDrawable(int resId) {
		Drawable d = getContext().getResources().getDrawable(resId);
		d.setBounds(1, 1, dp2px(30), dp2px(30));
		progressBar.setIndeterminate(false);
		progressBar.setIndeterminateDrawable(d);
	}

	public void setText(CharSequence text, CharSequence loading,
			CharSequence complete) {
		this.text = text;
		this.loading = loading;
		this.complete = complete;
		textView.setText(text);
		// Hiding the spinner here also ends any loading state that isLoading would report.
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Turning loading off returns to the idle caption, not the finished one.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			textView.setText(this.loading);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			textView.setText(this.text);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void complete() {
		textView.setText(complete);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the spinner's visibility rather than a flag. The spinner starts visible, so this is
	 * true until setText, setLoading(false) or complete hides it.
	 */
	public boolean isLoading() {
		return progressBar.getVisibility() == View.VISIBLE;
	}
}
