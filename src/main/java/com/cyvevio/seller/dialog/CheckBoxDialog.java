/*
 * Shows a two-button notice dialog with a checkbox, built from the
 * dialog_notice_two_button_with_checkbox layout. Each constructor runs init first, which finds the
 * views, sizes the checkbox icon and wires both buttons. The button handlers dismiss the dialog
 * and pass 1 or 0 plus the message text to the optional OnClickListener. The checkbox state is not
 * passed to the listener, so a caller reads it with isChecked, for example inside the callback.
 * setCancelEnable and setPadding reshape the layout at run time, and backEnable controls whether
 * the back key closes the dialog.
 */
package com.cyvevio.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.seller.R;

public class CheckBoxDialog extends Dialog {
	/**
	 * Outer container whose padding setPadding changes.
	 */
	RelativeLayout wrapper;
	boolean backEnable = true;
	TextView title, message;
	Button confirm, cancle;
	CheckBox checkbox;
	/**
	 * Kept after init as the checkbox's left compound drawable.
	 */
	Drawable drawable;
	View divider;
	private OnClickListener listener;

	public CheckBoxDialog(Context context) {
		super(context,R.style.DialogTheme);
		init();
	}

	public CheckBoxDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public CheckBoxDialog(Context context, String message) {
		super(context,R.style.DialogTheme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}
	
	public CheckBoxDialog(Context context, String title, String message) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}
	
	public CheckBoxDialog(Context context, String title, String message, OnClickListener lis) {
		super(context,R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(lis);
	}
	
	public CheckBoxDialog(Context context, String message, OnClickListener lis) {
		super(context,R.style.DialogTheme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
        setOnClickListener(lis);
	}
	
	public CheckBoxDialog(Context context, String message, int theme) {
		super(context,theme);
		init();
        setTitleVisibility(View.GONE);
		setMessage(message);
        setCanceledOnTouchOutside(true);
	}

	protected CheckBoxDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	public void setCheckBoxText(String cbText){
		checkbox.setText(cbText);
	}
	
	private int dip2px(float dip){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,getContext().getResources().getDisplayMetrics());
	}
	
	private void init(){
		setContentView(R.layout.dialog_notice_two_button_with_checkbox);
		title = (TextView) findViewById(R.id.w_notice_title);
		divider = findViewById(R.id.w_notice_divider);
		wrapper = (RelativeLayout) findViewById(R.id.w_notice_wrapper);
		message = (TextView) findViewById(R.id.w_notice_tip);
		confirm = (Button) findViewById(R.id.w_notice_button2);
		cancle = (Button) findViewById(R.id.w_notice_button1);
		checkbox = (CheckBox) findViewById(R.id.w_notice_checkbox);
		
		drawable = getContext().getResources().getDrawable(R.drawable.checkbox_selector1);
		// The selector drawable gets square bounds of 18 dip converted to pixels; at a density of
		// 2.0 that is 36 by 36 pixels.
		int dp_30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,18,getContext().getResources().getDisplayMetrics());
		drawable.setBounds(0, 0, dp_30, dp_30);
		// setCompoundDrawables uses the bounds already on the drawable, which is why setBounds has
		// to run first.
		checkbox.setCompoundDrawables(drawable, null, null, null);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs; the checkbox keeps its state, so
				// isChecked still answers inside the callback.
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
		// The back key is ignored while backEnable is false.
		if(backEnable){
			super.onBackPressed();
		}
	}
	
	public void setBackEnable(boolean backEnable) {
		this.backEnable = backEnable;
	}
	
	/**
	 * With enable false, the cancel button is hidden and the confirm button gets 20 dip on both
	 * sides. With enable true, the cancel button returns; confirm gets 20 dip left and 8 dip
	 * right, and cancel gets 8 dip left and 20 dip right, leaving a 16 dip gap between them. Both
	 * branches cast to LinearLayout.LayoutParams, so the buttons' parent in the layout must be a
	 * LinearLayout.
	 */
	public void setCancelEnable(boolean enable){
		if(!enable){
			cancle.setVisibility(View.GONE);
			int dp_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getContext().getResources().getDisplayMetrics());
			LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirm.getLayoutParams();
			confirmParams.setMargins(dp_20, 0, dp_20, 0);
			confirm.setLayoutParams(confirmParams); 
		}else{
			cancle.setVisibility(View.VISIBLE);
			int dp_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getContext().getResources().getDisplayMetrics());
			int dp_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getContext().getResources().getDisplayMetrics());
			LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirm.getLayoutParams();
			confirmParams.setMargins(dp_20, 0, dp_8, 0);
			confirm.setLayoutParams(confirmParams); 
			
			LinearLayout.LayoutParams cancleParams = (LinearLayout.LayoutParams) cancle.getLayoutParams();
			cancleParams.setMargins(dp_8, 0, dp_20, 0);
			cancle.setLayoutParams(cancleParams); 
		}
	}
	
	/**
	 * Reads the live checkbox state, which reflects both the user's taps and any setChecked call.
	 */
	public boolean isChecked(){
		return checkbox.isChecked();
	}
	
	public void setCheckBoxVisibility(final int v){
		checkbox.setVisibility(v);
	}
	
	public void setChecked(boolean checked){
		checkbox.setChecked(checked);
	}
	
	/**
	 * Arguments are in dip and each is converted with dip2px, which truncates, so 3 dip at density
	 * 1.5 becomes 4 pixels.
	 */
	public void setPadding(int left,int top,int right,int bottom){
		wrapper.setPadding(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
	}

	public void setMessageGravity(int gravity){
		message.setGravity(gravity);
	}
	
	public void setTitleVisibility(int visibility){
		// INVISIBLE becomes GONE so the title and divider collapse instead of leaving blank space.
		if(visibility==View.INVISIBLE)visibility=View.GONE;
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}
	
	public void setTitleTextsize(int sp){
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setMessageTextsize(int sp){
		// Also forces the message view visible, so changing the size reveals it even if it had
		// been hidden.
		message.setVisibility(View.VISIBLE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setMessage(String message){
		// Both setMessage overloads make the message visible before setting the text.
		this.message.setVisibility(View.VISIBLE);
		this.message.setText(message);
	}
	
	public void setMessage(int resId){
		message.setVisibility(View.VISIBLE);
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
