/*
 * Shows a message dialog with an optional title and divider, a message and one button that
 * dismisses it. The constructors differ only in which of theme, title, message and listener they
 * set, all after init has inflated the layout and wired the button; the content-only ones hide the
 * title row. Pressing the button dismisses the dialog first and then passes the shown message text
 * to the OnClickListener.
 */
package com.cyvevio.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.seller.R;

public class NoticeDialog extends Dialog {
	public NoticeDialog(Context context) {
		super(context,R.style.DialogTheme);
		init();
	}

	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * Message-only variant: the title row is hidden and tapping outside cancels the dialog.
	 */
	public NoticeDialog(Context context, String content) {
		super(context, R.style.DialogTheme);
		init();
		setTitleVisibility(View.GONE);
		setMessage(content);
		setCanceledOnTouchOutside(true);
	}
	
	public NoticeDialog(Context context, String content, int theme) {
		super(context, theme);
		init();
		setTitleVisibility(View.GONE);
		setMessage(content);
		setCanceledOnTouchOutside(true);
	}
	
	public NoticeDialog(Context context, String content, int theme,OnClickListener listener) {
		super(context, theme);
		init();
		setTitleVisibility(View.GONE);
		setMessage(content);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}

	/**
	 * Sets no message, so the message view keeps whatever text the layout gives it.
	 */
	public NoticeDialog(Context context,String title, OnClickListener listener) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}
	
	public NoticeDialog(Context context, String title, String content) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(content);
		setCanceledOnTouchOutside(true);
	}
	
	public NoticeDialog(Context context, String title, String content,OnClickListener listener) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(content);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}
	
	protected NoticeDialog(Context context, boolean cancelable,
						   DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_notice);
		title = (TextView)findViewById(R.id.w_notice_title);
		divider = findViewById(R.id.w_notice_divider);
		message = (TextView)findViewById(R.id.w_notice_tip);
		confirm = (Button)findViewById(R.id.w_notice_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoticeDialog.this.dismiss();
				if(listener != null)
					listener.onClick(message.getText().toString());
			}
		});
	}
	@Override
	public void onBackPressed() {
		// With backEnable false the back key does nothing, and the dialog has to be closed another
		// way.
		if (backEnable) {
			super.onBackPressed();
		}
	}

	public void setBackEnable(boolean backEnable) {
		this.backEnable = backEnable;
	}

	public void setTitleVisibility(int visibility) {
		// INVISIBLE is turned into GONE, so a hidden title leaves no empty space above the
		// message.
		if(visibility == View.INVISIBLE)
			visibility = View.GONE;
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}
	
	public void setMessage(String message) {
		this.message.setText(message);
	}
	public void setMessage(int message) {
		this.message.setText(message);
	}
	
	public void setMessage(CharSequence message) {
		this.message.setText(message);
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	/**
	 * Has the same signature as Dialog.setTitle(int), so it overrides it and writes to the
	 * layout's title view rather than the window title.
	 */
	public void setTitle(int title) {
		this.title.setText(title);
	}
	public void setButtonText(String buttonText) {
		this.confirm.setText(buttonText);
	}
	
	public void setOnClickListener(OnClickListener l) {
		this.listener = l;
	}
	/**
	 * Defaults to true, so back dismisses as usual.
	 */
	boolean backEnable = true;
	TextView title;
	View divider;
	TextView message;
	Button confirm;
	private OnClickListener listener;
	public interface OnClickListener{
		void onClick(String message);
	}
	
}
