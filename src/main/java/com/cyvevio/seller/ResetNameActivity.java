/*
 * Lets the signed-in seller change the legal-representative name on the account. reset checks that
 * the field is not empty, then calls UserAction.updateInfo with the current user's token and that
 * user's existing window name and status, so only the name changes. On success, resetListener
 * leads to resetSuccess, which updates the cached current user and hands the new name back to the
 * caller with result code 1 before finishing.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

/**
 * 功能：修改法人代表的activity
 */
public class ResetNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton topbarLeft,cleanusername;
	private Button topbarRight,commit;
	private TextView topbarText;
	private EditText newusername;
	
	private UserAction userAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetusername);
		init();
	}

	private void init(){
		topbarLeft = (ImageButton)findViewById(R.id.top_bar_left);
		topbarRight = (Button)findViewById(R.id.top_bar_right);
		topbarText = (TextView)findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.resetusername);
		topbarRight.setVisibility(View.INVISIBLE);
		View v1 = findViewById(R.id.top_bar_line);
		v1.setVisibility(View.INVISIBLE);
		
		newusername = (EditText)findViewById(R.id.newusername);
		cleanusername = (ImageButton)findViewById(R.id.newusername_clean);
		commit = (Button)findViewById(R.id.username_commit);
		bindTextWatcher();
		topbarLeft.setOnClickListener(this);
		newusername.setOnClickListener(this);
		cleanusername.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	/**
	 * Shows the clear button only while the field has text; before the first edit, its visibility
	 * comes from the layout.
	 */
	private void bindTextWatcher(){
		newusername.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				if(s.length() <= 0){
					cleanusername.setVisibility(View.INVISIBLE);
				}else{
					cleanusername.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newusername_clean:
			newusername.setText("");
			break;
		case R.id.username_commit:
			reset();
			break;
		// Finishes the activity; control then reaches default, which does nothing.
		case R.id.top_bar_left:
			finish();
		default:
			break;
		}
	}
	
	private void reset(){
		if(userAction == null)
			userAction = new UserAction(ResetNameActivity.this);
		if(!isEmpty()){
			// Reads the current user from QXApplication; the name comes from the field, while the
			// window name and status are copied unchanged.
			User user = QXApplication.getCurrentUser();
			String token = user.getToken();
			String name = newusername.getText().toString();
			String window_name = user.getWindowName();
			int window_status = user.getWindowStatus();
			
			userAction.updateInfo(token, name, window_name, window_status, resetListener);
		}
	}
	
	private boolean isEmpty(){
		// Returns true and shows a notice only when the field is empty.
		boolean isEmpty = false;
		String str = newusername.getText().toString();
		if(TextUtils.isEmpty(str)){
			isEmpty = true;
			makeNotice("用户名不能为空！");
		}
		return isEmpty;
	}
	
	private void makeNotice(String str){
		NoticeDialog noti = new NoticeDialog(ResetNameActivity.this, R.style.DialogTheme);
		noti.setTitle(R.string.notice);
		noti.setMessage(str);
		noti.show();
	}
	
	private ResultListener<String> resetListener = new ResultListener<String>() {
		public void onResult(int errorCode, String result, Object extra,
				ProgressDialog dialog) {
			// Only errorCode 0 is handled; any other code leaves the screen as it is, with no
			// message.
			if(errorCode == 0){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};
	
	private void resetSuccess(){
		Toast.makeText(ResetNameActivity.this, "成功修改法人代表！", Toast.LENGTH_SHORT).show();
		// The name is read again from the field when the reply arrives, then stored in the cached
		// user and returned in the "name" extra of the launching intent.
		String username = newusername.getText().toString();
		QXApplication.getCurrentUser().setName(username);
		Intent intent = getIntent();
		intent.putExtra("name", username);
		setResult(1, intent);
		finish();
	}
}
