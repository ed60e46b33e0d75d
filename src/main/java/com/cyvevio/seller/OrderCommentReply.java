/*
 * Sends a seller's reply to the comment on one dish in one order. The order and dish ids come from
 * the intent extras, and the reply text comes from the single input field. When errorCode is 0 the
 * activity shows a toast, returns RESULT_OK and closes; on any other code it stays open and shows
 * nothing.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_orderdetail_with_comment_reply)
public class OrderCommentReply extends Activity{
	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	@ViewById(R.id.top_bar_right)
	protected ImageButton topbarRight;
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;
	@ViewById(R.id.reply)
	protected EditText reply;
	@ViewById(R.id.submit)
	protected Button submit;
	UserAction action;
	int orderId;
	int dishId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an id is missing from the extras it defaults to -1, and that value is sent as it
		// is.
		orderId = getIntent().getExtras().getInt("orderId", -1);
		dishId = getIntent().getExtras().getInt("dishId", -1);
	}
	
	@AfterViews
	void afterViews(){
		topbarText.setText("菜品回复");
		// The right top-bar button is hidden because the reply is sent with the submit button.
		topbarRight.setVisibility(View.GONE);
	}

	@Click(R.id.top_bar_left)
	void back(){
		finish();
	}
	
	@Click(R.id.submit)
	void submit(){
		if(action == null)
			action = new UserAction(this);
		String token = QXApplication.getCurrentUser().getToken();
		// The reply text is sent as typed, even when it is empty.
		String replyStr = reply.getText().toString();
		action.replyComment(token, orderId, dishId, replyStr, new ResultListener<String>() {
			
			@Override
			public void onResult(int errorCode, String result, Object object,
					ProgressDialog progress) {
				if(errorCode == 0){
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(OrderCommentReply.this, "回复成功!",0).show();
					setResult(RESULT_OK);
					finish();
				}
				
			}
		});
	}
}
