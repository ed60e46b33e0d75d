/*
 * Resets a forgotten password in two stages on one screen. The first stage takes a phone number,
 * asks SMSSDK to text a code, and checks phone and code through GeneralAction.validateVerifyCode;
 * on success verify hides that stage, shows the second and copies the phone into a locked field.
 * The second stage checks the two password entries and calls UserAction.resetPassword with the
 * phone, the code still held by the first-stage field and both passwords; success opens
 * LoginActivity and closes this screen. SMS events reach an SDK callback and are forwarded as
 * Message fields to handler, whose handleMessage shows the toasts.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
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

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;

	private View vriWrapper, forgotWrapper;
	private EditText vriPhone, verifycode, phone, pwd1, pwd2;
	private ImageButton clear_phone, cleanPhone, cleanPwd1, cleanPwd2;
	private Button obtainVerifycode, vriCommit, commit;

	/**
	 * Passed to SMSSDK.initSDK in smssdk_init.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	/**
	 * Both actions are created on first use, in verify and reset respectively, and reused
	 * afterwards.
	 */
	GeneralAction action;
	UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		init();
		smssdk_init();
	}

	/**
	 * Removes every SMSSDK event handler, including the one registered in smssdk_init, so events
	 * stop reaching this activity once it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Initialises the SDK with the key and secret, then registers a handler whose afterEvent packs
	 * event into arg1, result into arg2 and data into obj. Passing them through handler moves the
	 * toast display onto the looper handler was created with.
	 */
	private void smssdk_init() {
		SMSSDK.initSDK(ForgotPwdActivity.this, APPKEY, APPSECRET);
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// Any result other than complete expects a Throwable in data. It is logged, and the
			// user is told that no code was sent.
			if (result == SMSSDK.RESULT_COMPLETE) {
				// A completed event of any other type produces no toast.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(),
							"提交验证码成功", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(),
							"验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(),
						"获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.verifyphone);
		// The divider under the top bar is hidden as well, again keeping its space.
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);

		// First-stage views: phone, its clear button, code field, request button and verify
		// button.
		vriWrapper = findViewById(R.id.veri_wrapper);
		vriPhone = (EditText) findViewById(R.id.verify_phone);
		clear_phone = (ImageButton) findViewById(R.id.verify_clean_phone);
		verifycode = (EditText) findViewById(R.id.verifycode);
		obtainVerifycode = (Button) findViewById(R.id.obtain_verifycode);
		vriCommit = (Button) findViewById(R.id.verify_commit);

		// Second-stage views; forgotWrapper is made visible only by a successful verify.
		forgotWrapper = findViewById(R.id.forgot_wrapper);
		phone = (EditText) findViewById(R.id.forgot_phone);
		cleanPhone = (ImageButton) findViewById(R.id.forgot_clean_phone);
		pwd1 = (EditText) findViewById(R.id.forgotpwd_pwd1);
		cleanPwd1 = (ImageButton) findViewById(R.id.forgotpwd_clean1);
		pwd2 = (EditText) findViewById(R.id.forgotpwd_pwd2);
		cleanPwd2 = (ImageButton) findViewById(R.id.forgotpwd_clean2);
		commit = (Button) findViewById(R.id.forgotpwd_commit);

		// Each watcher shows a field's clear button while the field holds text.
		bindTextWatcher();

		topbarLeft.setOnClickListener(this);
		clear_phone.setOnClickListener(this);
		obtainVerifycode.setOnClickListener(this);
		vriCommit.setOnClickListener(this);
		pwd1.setOnClickListener(this);
		cleanPwd1.setOnClickListener(this);
		pwd2.setOnClickListener(this);
		cleanPwd2.setOnClickListener(this);
		commit.setOnClickListener(this);

		// setDrawableLeft sizes each 16 dp icon before attaching it on the left.
		setDrawableLeft(vriPhone, 16,
				R.drawable.textfield_drawable_username_selector);
		setDrawableLeft(verifycode, 16,
				R.drawable.textfield_drawable_email_selector);
		setDrawableLeft(phone, 16,
				R.drawable.textfield_drawable_username_selector);
		setDrawableLeft(pwd1, 16, R.drawable.textfield_drawable_pwd_selector);
		setDrawableLeft(pwd2, 16, R.drawable.textfield_drawable_pwd_selector);
	}

	private final float dp2px(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private final void setDrawableLeft(TextView view, int size, int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Of the three methods in each watcher only afterTextChanged acts: length 0 hides the clear
	 * button, any other length shows it. The second-stage phone field gets no watcher.
	 */
	private void bindTextWatcher() {
		vriPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clear_phone.setVisibility(View.VISIBLE);
				} else {
					clear_phone.setVisibility(View.INVISIBLE);
				}
			}
		});

		pwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					cleanPwd1.setVisibility(View.VISIBLE);
				} else {
					cleanPwd1.setVisibility(View.INVISIBLE);
				}
			}
		});

		pwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					cleanPwd2.setVisibility(View.VISIBLE);
				} else {
					cleanPwd2.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids with no case, such as those of the two password fields, fall through with no effect.
		switch (v.getId()) {
			case R.id.top_bar_left:
				finish();
				break;
			case R.id.verify_clean_phone:
				// Setting empty text fires the watcher, which hides clear_phone again.
				vriPhone.setText("");
				break;
			case R.id.obtain_verifycode:
				obtainVerifycode();
				break;
			case R.id.verify_commit:
				verify();
				break;
			case R.id.forgotpwd_clean1:
				pwd1.setText("");
				break;
			case R.id.forgotpwd_clean2:
				pwd2.setText("");
				break;
			case R.id.forgotpwd_commit:
				reset();
				break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void obtainVerifycode() {
		// The number goes out with country code "86"; success or failure arrives later through the
		// event handler and handler, not as a return value.
		if (!TextUtils.isEmpty(vriPhone.getText().toString())) {
			SMSSDK.getVerificationCode("86", vriPhone.getText().toString());
		} else {
			Toast.makeText(ForgotPwdActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 校验手机号与验证码
	 */
	private void verify() {
		if (action == null)
			action = new GeneralAction(ForgotPwdActivity.this);
		// isEmpty1 shows a notice and returns true when phone or code is empty; nothing is sent
		// then.
		if (isEmpty1()) {

		} else {
			String phoneStr = vriPhone.getText().toString();
			String verifyCode = verifycode.getText().toString();

			// Only flag 0 changes the screen; other flags leave the first stage showing.
			action.validateVerifyCode("default", phoneStr, verifyCode,
					new ResultListener<String>() {

						@Override
						public void onResult(int flag, String result,
								Object error, ProgressDialog dialog) {
							if (flag == 0) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(ForgotPwdActivity.this,
										"手机验证通过!", Toast.LENGTH_SHORT).show();

								// GONE removes the first stage from the layout; the second stage
								// and its title replace it.
								vriWrapper.setVisibility(View.GONE);
								forgotWrapper.setVisibility(View.VISIBLE);
								topbarText.setText(R.string.forgotpwd);

								// The verified number is copied and made non-focusable so the
								// reset targets the number that passed verification.
								phone.setText(vriPhone.getText().toString());
								phone.setFocusable(false);
							}
						}
					});
		}
	}

	/**
	 * Checks the phone first, then the code; only the first empty one produces a notice.
	 */
	private boolean isEmpty1() {
		String phone = vriPhone.getText().toString();
		String verifycode = this.verifycode.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			makeNotice("手机号不能为空！");
			return true;
		} else if (TextUtils.isEmpty(verifycode)) {
			makeNotice("验证码不能为空！");
			return true;
		}
		return false;
	}

	private void reset() {
		if (userAction == null)
			userAction = new UserAction(ForgotPwdActivity.this);
		// The request is sent only when isEmpty returns false and isVali returns true.
		if (isEmpty()) {

		} else if (isVali()) {
			String phone = this.phone.getText().toString();
			// The code comes from the first-stage field, which keeps its text after being hidden
			// with GONE.
			String verifyCode = this.verifycode.getText().toString();
			String password1 = this.pwd1.getText().toString();
			String password2 = this.pwd2.getText().toString();
			userAction.resetPassword(phone, verifyCode, password1, password2,
					resetListener);
		}
	}

	private boolean isEmpty() {
		String password1 = this.pwd1.getText().toString();
		String password2 = this.pwd2.getText().toString();

		// Empty first password is reported before an empty confirmation.
		if (TextUtils.isEmpty(password1)) {
			makeNotice("密码不能为空！");
			System.out.println("test");
			return true;
		} else if (TextUtils.isEmpty(password2)) {
			makeNotice("确认密码不能为空！");
			return true;
		}
		return false;
	}

	/**
	 * Compares exactly with equals; on a mismatch such as "abc" and "abd" both fields are cleared,
	 * which through their watchers also hides both clear buttons, and a notice asks for re-entry.
	 */
	private boolean isVali() {
		String password1 = this.pwd1.getText().toString();
		String password2 = this.pwd2.getText().toString();

		if (!password1.equals(password2)) {
			this.pwd1.setText("");
			this.pwd2.setText("");
			makeNotice("两次密码输入不一致，重新输入！");
			return false;
		}
		return true;
	}

	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(ForgotPwdActivity.this,
				R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

	private void resetSuccess() {
		Toast.makeText(ForgotPwdActivity.this, "重置密码成功!", Toast.LENGTH_SHORT)
				.show();

		// LoginActivity is started before finish, so the back button does not return to this
		// screen.
		Intent toLogin = new Intent(ForgotPwdActivity.this,
				LoginActivity.class);
		startActivity(toLogin);
		finish();
	}

	/**
	 * Only flag 0 leads to resetSuccess; any other flag leaves the second stage open.
	 */
	private ResultListener<String> resetListener = new ResultListener<String>() {
		@Override
		public void onResult(int flag, String result, Object error,
				ProgressDialog dialog) {
			if (flag == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};

}
