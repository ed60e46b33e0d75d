/*
 * Renames the user's window. The single text field is checked for content, then
 * UserAction.updateInfo is sent the user's token, the user's name and the current window status
 * together with the new window name, so only the name changes. On error code 0 the listener closes
 * the progress dialog. The new name is then saved on the current user and returned to the caller
 * under "window_name" with result code 3.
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
 * 修改窗口名
 */
public class ResetWindowNameActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;

	private EditText newwindowname;
	private ImageButton cleanwindowname;

	private Button commit;

	private UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetwindowname);
		init();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.resetwindowname);
		topbarRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);

		newwindowname = (EditText) findViewById(R.id.newwindowname);
		cleanwindowname = (ImageButton) findViewById(R.id.newwindowname_clean);

		commit = (Button) findViewById(R.id.newwindowname_commit);

		bindTextWatcher();

		topbarLeft.setOnClickListener(this);
		// The edit field also gets this listener, but onClick has no case for its id, so a tap on
		// it does nothing here.
		newwindowname.setOnClickListener(this);
		cleanwindowname.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void bindTextWatcher() {
		newwindowname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					cleanwindowname.setVisibility(View.INVISIBLE);
				} else {
					cleanwindowname.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newwindowname_clean:
			newwindowname.setText("");
			break;
		case R.id.newwindowname_commit:
			reset();
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	/**
	 * updateInfo takes name, window name and window status together, so the unchanged name and
	 * status are read from the current user and passed along with the new window name.
	 */
	private void reset() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		if (!isEmpty()) {
			User user = QXApplication.getCurrentUser();
			String token = user.getToken();
			String name = user.getName();
			String window_name = newwindowname.getText().toString();
			int window_status = user.getWindowStatus();
			userAction.updateInfo(token, name, window_name, window_status,
					resetListener);
		}
	}

	/**
	 * Returns true, after showing a notice, only when the window-name field is empty; any
	 * non-empty text, spaces included, passes.
	 */
	private boolean isEmpty() {
		boolean result = false;
		String window_name = newwindowname.getText().toString();
		if (TextUtils.isEmpty(window_name)) {
			makeNotice("用户名不能为空！");
			result = true;
		}
		return result;
	}

	/**
	 * 生成提示信息
	 */
	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(this, R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

	private ResultListener<String> resetListener = new ResultListener<String>() {
		@Override
		public void onResult(int errorCode, String result, Object extra,
				ProgressDialog dialog) {
			// Any other error code does nothing here, and the screen stays open.
			if (errorCode == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};

	private void resetSuccess() {
		Toast.makeText(ResetWindowNameActivity.this, "成功修改窗口名！",
				Toast.LENGTH_SHORT).show();
		// The name is read from the field again, so it matches what was sent only if the field was
		// not edited while the request ran.
		String window_name = newwindowname.getText().toString();
		QXApplication.getCurrentUser().setWindowName(window_name);
		Intent intent = getIntent();
		intent.putExtra("window_name", window_name);
		// Result code 3 returns the launching intent, now holding "window_name", to the caller.
		setResult(3, intent);
		finish();
	}

}
