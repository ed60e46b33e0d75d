/*
 * Shows a two-button notice dialog built from the dialog_notice_two_button layout and reports
 * which button was pressed through its own OnClickListener. Every constructor calls init first,
 * which inflates the layout and looks up the views, so the setters that follow can use them. The
 * message-only constructors also hide the title and its divider and let a touch outside cancel the
 * dialog. Either button dismisses the dialog before calling the listener, and backEnable decides
 * whether the back key closes it.
 */
package com.cyvevio.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.seller.R;

public class AlertDialog extends Dialog {
	/**
	 * Defaults to true, so the back key closes the dialog unless setBackEnable(false) is called.
	 */
	boolean backEnable = true;
	TextView title, message;
	Button confirm, cancle;
	View divider;
	/**
	 * Optional; when it is null, either button only dismisses the dialog.
	 */
	private OnClickListener listener;

	public AlertDialog(Context context) {
		super(context,R.style.DialogTheme);
		init();
	}

	public AlertDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public AlertDialog(Context context, String message) {
		super(context,R.style.DialogTheme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}
	
	public AlertDialog(Context context, String title, String message) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}
	
	public AlertDialog(Context context, String title, String message, OnClickListener lis) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(lis);
	}
	
	public AlertDialog(Context context, String message, OnClickListener lis) {
		super(context,R.style.DialogTheme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(lis);
	}
	
	public AlertDialog(Context context, String message, int theme) {
		super(context,theme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}

	/**
	 * Lets the caller choose cancelability and a cancel listener; the DialogTheme style used by
	 * most other constructors is not applied here.
	 */
	protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	private int dip2px(float dip){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,getContext().getResources().getDisplayMetrics());
	}
	
	private void init(){
		// The lookups below depend on this layout; if any of these ids were missing, the matching
		// field would be null and the setters using it would throw.
		setContentView(R.layout.dialog_notice_two_button);
		title = (TextView) findViewById(R.id.w_notice_title);
		divider = findViewById(R.id.w_notice_divider);
		message = (TextView) findViewById(R.id.w_notice_tip);
		// button2 is the confirm button and button1 the cancel button; the listener receives 1 for
		// the former and 0 for the latter.
		confirm = (Button) findViewById(R.id.w_notice_button2);
		cancle = (Button) findViewById(R.id.w_notice_button1);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with the dialog already closed; the
				// message text is still readable because dismiss keeps the views.
				dismiss();
				if(listener!=null){
					listener.onClick(1,message.getText().toString());
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener!=null){
					listener.onClick(0,message.getText().toString());
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When backEnable is false the back key is swallowed; a touch outside can still cancel a
		// dialog built by the constructors that enable it.
		if(backEnable){
			super.onBackPressed();
		}
	}
	
	public void setBackEnable(boolean backEnable) {
		this.backEnable = backEnable;
	}

	public void setMessageGravity(int gravity){
		message.setGravity(gravity);
	}
	
	public void setTitleVisibility(int visibility){
		// INVISIBLE is turned into GONE so a hidden title and divider never leave an empty gap
		// above the message.
		if(visibility==View.INVISIBLE)visibility=View.GONE;
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}
	
	public void setTitleTextsize(int sp){
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setMessageTextsize(int sp){
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setMessage(CharSequence message){
		this.message.setText(message);
	}
	
	public void setMessage(int resId){
		message.setText(resId);
	}
	
	public void setTitle(String title){
		this.title.setText(title);
	}
	
	@Override
	public void setTitle(CharSequence title){
		this.title.setText(title);
	}
	
	@Override
	public void setTitle(int resId){
		title.setText(resId);
	}
	
	public void setPositiveButton(CharSequence text){
		confirm.setText(text);
	}
	
	public void setButtonTextSize(int sp){
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		cancle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setPositiveButton(int resId){
		confirm.setText(resId);
	}
	
	public void setNegativeButton(CharSequence text){
		cancle.setText(text);
	}
	
	public void setNegativeButton(int resId){
		cancle.setText(resId);
	}
	
	public void setOnClickListener(OnClickListener l){
		listener = l;
	}
	
	public interface OnClickListener{
		/**
		 * Called when a user manipuates this dialog
		 * @param which "1" indicates the CONFIRM button;"0" indicates the CANCLE button.
		 * @param tag the description of this dialog "message"
		 */
		public void onClick(int which,String tag);
	}
}
