/*
 * Changes the current user's password. Three fields hold the current password and the new one
 * typed twice, and each field has a clear button that appears only when the field has text. Commit
 * runs isEmpty, which checks the fields in order and then checks that both new entries match; only
 * after that are all three values sent with the user's token through UserAction.updatePassword.
 * When the server reports error code 0, resultListener closes the progress dialog, and
 * resetSuccess stores the new password on the current user and closes the screen.
 */
package com.cyvevio.seller;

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
 * 修改密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;

	private EditText currentpwd;
	private ImageButton cleancurrentpwd;

	private EditText newpwdfirst;
	private ImageButton cleanfirst;

	private EditText newpwdsecond;
	private ImageButton cleansecond;

	private Button commit;

	UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		init();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);

		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.resetpwd);
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);

		currentpwd = (EditText) findViewById(R.id.currentpwd);
		cleancurrentpwd = (ImageButton) findViewById(R.id.currentpwd_clean);

		newpwdfirst = (EditText) findViewById(R.id.newpwd_first);
		cleanfirst = (ImageButton) findViewById(R.id.newpwd_first_clean);

		newpwdsecond = (EditText) findViewById(R.id.newpwd_second);
		cleansecond = (ImageButton) findViewById(R.id.newpwd_second_clean);

		commit = (Button) findViewById(R.id.resetpwd_commit);

		bindTextWatcher();

		topbarLeft.setOnClickListener(this);
		// The three edit fields also get this listener, but onClick has no case for their ids, so
		// tapping them falls through the switch without effect.
		currentpwd.setOnClickListener(this);
		cleancurrentpwd.setOnClickListener(this);
		newpwdfirst.setOnClickListener(this);
		cleanfirst.setOnClickListener(this);
		newpwdsecond.setOnClickListener(this);
		cleansecond.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void bindTextWatcher() {
		// Each of the three watchers ties one field's emptiness to its own clear button: length 0
		// hides the button, and any longer text shows it.
		currentpwd.addTextChangedListener(new TextWatcher() {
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
					cleancurrentpwd.setVisibility(View.INVISIBLE);
				} else {
					cleancurrentpwd.setVisibility(View.VISIBLE);
				}
			}
		});
		newpwdfirst.addTextChangedListener(new TextWatcher() {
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
					cleanfirst.setVisibility(View.INVISIBLE);
				} else {
					cleanfirst.setVisibility(View.VISIBLE);
				}
			}
		});
		newpwdsecond.addTextChangedListener(new TextWatcher() {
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
					cleansecond.setVisibility(View.INVISIBLE);
				} else {
					cleansecond.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing a field fires its watcher, which then hides the matching clear button.
		case R.id.currentpwd_clean:
			currentpwd.setText("");
			break;
		case R.id.newpwd_first_clean:
			newpwdfirst.setText("");
			break;
		case R.id.newpwd_second_clean:
			newpwdsecond.setText("");
			break;
		case R.id.resetpwd_commit:
			reset();
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Creates UserAction on first use and submits only if validation passes. The second new
	 * password is sent as well, although isEmpty has already made sure it equals the first.
	 */
	private void reset() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		if (!isEmpty()) {
			User user = QXApplication.getCurrentUser();
			String token = user.getToken();
			String currentStr = currentpwd.getText().toString();
			String firstStr = newpwdfirst.getText().toString();
			String secondStr = newpwdsecond.getText().toString();
			userAction.updatePassword(token, currentStr, firstStr, secondStr,
					resultListener);
		}

	}

	/**
	 * Returns true at the first failing rule and shows one notice for it, checking in order the
	 * current password, the first new one, the second new one, then equality. For example, "abc"
	 * and "abd" fail the last rule: both new fields are emptied and must be typed again, while the
	 * current password is kept.
	 */
	private boolean isEmpty() {
		boolean result = true;
		String currentStr = currentpwd.getText().toString();
		String firstStr = newpwdfirst.getText().toString();
		String secondStr = newpwdsecond.getText().toString();
		if (TextUtils.isEmpty(currentStr)) {
			makeNotice("当前密码不能为空！");
		} else if (TextUtils.isEmpty(firstStr)) {
			makeNotice("第一次输入新密码不能为空！");
		} else if (TextUtils.isEmpty(secondStr)) {
			makeNotice("确认输入新密码不能为空！");
		} else if (!firstStr.equals(secondStr)) {
			makeNotice("两次输入密码不一致，请重新输入！");
			newpwdfirst.setText("");
			newpwdsecond.setText("");
		} else {
			result = false;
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

	/**
	 * Receives the server's outcome; only error code 0 dismisses a showing dialog and completes
	 * the change.
	 */
	private ResultListener<String> resultListener = new ResultListener<String>() {
		@Override
		public void onResult(int errorCode, String result, Object extra,
				ProgressDialog dialog) {
			if (errorCode == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};

	private void resetSuccess() {
		Toast.makeText(ResetPwdActivity.this, "成功修改密码！", Toast.LENGTH_SHORT)
				.show();
		// The stored password is taken from the first new field, which equals the second because
		// isEmpty passed.
		QXApplication.getCurrentUser().setPassword(newpwdfirst.getText().toString());
		// Finishes without calling setResult, so the caller receives no extras from this screen.
		finish();
	}

}
