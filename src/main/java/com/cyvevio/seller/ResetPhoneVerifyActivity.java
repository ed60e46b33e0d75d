/*
 * Lets the signed-in user change the phone number. The SMS SDK sends a code to the entered number,
 * and GeneralAction asks the server to check that code. UserAction is asked to store the new
 * number only after that check succeeds. SDK callbacks reach afterEvent, are packed into a Message
 * and handed to handler, which shows the toasts. Both network steps read the two text fields anew.
 * On success the number is written into the current user and returned to the caller under "phone"
 * with result code 5.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cyvevio.seller.action.GeneralAction;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

/**
 * 修改手机号:短信验证界面
 */
public class ResetPhoneVerifyActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;

	private EditText verifycode;
	private Button obtainVerifycode;
	private EditText textPhone;
	private ImageButton clear_phone;
	private Button commit;

	/**
	 * Passed to SMSSDK.initSDK in smssdk_init before the event handler is registered.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	UserAction userAction;
	GeneralAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		init();
		smssdk_init();
	}

	// 短信验证码sdk初始化
	private void smssdk_init() {
		// The SDK is initialised before registerEventHandler, and before getVerificationCode can
		// be reached from onClick.
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Event, result and data are packed into arg1, arg2 and obj, so that handleMessage
				// can read them back on the handler's thread instead of acting inside the SDK
				// callback.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);

	}

	/**
	 * Created while the activity object is built, so it is bound to the thread that builds the
	 * activity; its toasts use the application context.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// A result of -1 counts as success. Event 3 toasts that the code was submitted, and
			// event 2 toasts that it was sent. Other successful events are only logged. Any other
			// result casts data to Throwable and toasts that no code was sent.
			if (result == -1) { // 成功时提示
				if (event == 3) {
					Toast.makeText(getApplicationContext(), "提交验证码成功", 0).show();
				} else if (event == 2) {
					Toast.makeText(getApplicationContext(), "验证码已经发送", 0).show();
				}
			} else { // 失败时打印异常
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), "获取验证码失败", 0).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every registered SDK handler, so later SDK events no longer reach this
		// activity's handler.
		SMSSDK.unregisterAllEventHandler();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);

		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.resetphone);
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);

		textPhone = (EditText) findViewById(R.id.verify_phone);
		clear_phone = (ImageButton) findViewById(R.id.verify_clean_phone);

		verifycode = (EditText) findViewById(R.id.verifycode);
		obtainVerifycode = (Button) findViewById(R.id.obtain_verifycode);

		commit = (Button) findViewById(R.id.verify_commit);

		bindTextWatcher();

		topbarLeft.setOnClickListener(this);
		clear_phone.setOnClickListener(this);
		obtainVerifycode.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void bindTextWatcher() {
		textPhone.addTextChangedListener(new TextWatcher() {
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
				// The clear button is visible only while the phone field holds at least one
				// character.
				if (s.length() <= 0) {
					clear_phone.setVisibility(View.INVISIBLE);
				} else {
					clear_phone.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_clean_phone:
			textPhone.setText("");
			break;
		case R.id.obtain_verifycode:
			// An empty phone field stops the request with a long toast; otherwise the field text
			// is sent as typed, together with the fixed first argument "86".
			if (!TextUtils.isEmpty(textPhone.getText().toString())) {
				SMSSDK.getVerificationCode("86", textPhone.getText().toString());
			} else {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.verify_commit:
			verify();
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Validates both fields, then asks the server to check the code. Only error code 0 moves on:
	 * it closes a showing progress dialog, toasts, and calls reset(), which submits the change.
	 */
	private void verify() {
		// GeneralAction is created on the first commit and reused afterwards.
		if (action == null) {
			action = new GeneralAction(this);
		}
		if (!isEmpty()) {
			String phone = textPhone.getText().toString();
			String verifyCode = verifycode.getText().toString();
			action.validateVerifyCode("default", phone, verifyCode,
					new ResultListener<String>() {
						@Override
						public void onResult(int errorCode, String result,
								Object extra, ProgressDialog dialog) {
							if (errorCode == 0) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(ResetPhoneVerifyActivity.this,
										"手机验证通过,修改提交中", Toast.LENGTH_SHORT)
										.show();
								reset();
							}
						}
					});
		}
	}

	/**
	 * Returns true and shows a notice for the first empty field, phone before code; returns false
	 * only when both hold text. For example, with both fields empty only the phone notice appears.
	 */
	private boolean isEmpty() {
		boolean result = true;
		String phoneStr = textPhone.getText().toString();
		String verifycodeStr = verifycode.getText().toString();
		if (TextUtils.isEmpty(phoneStr)) {
			makeNotice("手机号不能为空！");
		} else if (TextUtils.isEmpty(verifycodeStr)) {
			makeNotice("验证码不能为空！");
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
	 * Runs only after the server accepted the code. It sends the current user's token, the code
	 * and the phone to resetPhone, and the outcome arrives in resetListener.
	 */
	private void reset() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		// The fields are checked again because they are read anew here; if one was cleared in the
		// meantime, nothing is sent and a notice appears.
		if (!isEmpty()) {
			String token = QXApplication.getCurrentUser().getToken();
			String phone = textPhone.getText().toString();
			String verifyCode = verifycode.getText().toString();
			userAction.resetPhone(token, verifyCode, phone, resetListener);
		}
	}

	private ResultListener<String> resetListener = new ResultListener<String>() {
		@Override
		public void onResult(int errorCode, String result, Object extra,
				ProgressDialog dialog) {
			// Only error code 0 leads on to resetSuccess; any other code does nothing in this
			// listener.
			if (errorCode == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};

	private void resetSuccess() {
		Toast.makeText(ResetPhoneVerifyActivity.this, "成功修改手机！",
				Toast.LENGTH_SHORT).show();
		// The new phone number is stored as the user's name, and the same text goes back to the
		// caller in the returned intent.
		QXApplication.getCurrentUser().setUserName(textPhone.getText().toString());
		Intent intent = getIntent();
		intent.putExtra("phone", textPhone.getText().toString());
		// Result code 5 hands the launching intent, now holding the "phone" extra, back to the
		// caller.
		setResult(5, intent);
		finish();
	}

}
