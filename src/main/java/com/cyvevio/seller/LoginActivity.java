/*
 * Login screen: collects a user name and password, checks that neither is empty, and sends them
 * with the JPush registration ID and app version through UserAction. init wires the views, clear
 * buttons and click handling, and initialises JPush so login can read a registration ID later. The
 * loginListener callback decides, from the returned user's window status, whether to stay here
 * with a toast or open MainActivity and finish. The back key goes to a two-press exit guarded by a
 * static flag and a two-second timer.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;
	EditText nameText;
	ImageButton cleanname;
	EditText pwdText;
	ImageButton cleanpwd;
	Button loginButton;
	Button findpwd;
	/**
	 * Static, so shared by every instance; true only during the two seconds after a first back
	 * press.
	 */
	private static Boolean isExit = false; 

	/**
	 * Created on the first login attempt and reused for later ones.
	 */
	UserAction action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarLeft.setVisibility(View.INVISIBLE);
		topbarRight.setText(R.string.register);
		topbarRight.setTextColor(Color.WHITE);
		topbarText.setText(R.string.login);
		
		nameText = (EditText)findViewById(R.id.login_username);
		cleanname = (ImageButton)findViewById(R.id.login_clean_username);
		pwdText = (EditText)findViewById(R.id.login_pwd);
		cleanpwd = (ImageButton)findViewById(R.id.login_clean_pwd);
		loginButton = (Button)findViewById(R.id.login_commit);
		findpwd = (Button)findViewById(R.id.login_forgotpwd);
		setDrawableLeft(nameText, 16, R.drawable.textfield_drawable_username_selector);
		setDrawableLeft(pwdText, 16, R.drawable.textfield_drawable_pwd_selector);
		bindTextWatcher();
		topbarRight.setOnClickListener(this);
		findpwd.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Uses the application context so the SDK is not tied to this activity; login reads the
		// registration ID that JPush produces.
		JPushInterface.init(getApplicationContext());
	}
	
	/**
	 * Converts dp to pixels with the screen density, e.g. 16 dp on a density-2.0 screen gives 32.0
	 * px.
	 */
	private final float dp2px(int dp) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 为输入框设置左侧图标，大小以dp计
	 * 
	 * @param tv
	 * @param dp
	 * @param resId
	 */
	private final void setDrawableLeft(TextView tv, int dp,int resId){
		Drawable dr = getResources().getDrawable(resId);
		// setCompoundDrawables draws with the bounds exactly as set, so they must be set first;
		// using the same dp for width and height gives a square icon.
		dr.setBounds(0, 0, (int) dp2px(dp), (int) dp2px(dp));
		tv.setCompoundDrawables(dr, null, null, null);
	}

	/**
	 * Each clear button is hidden while its field is empty and shown once it holds text,
	 * re-checked after every edit.
	 */
	private void bindTextWatcher() {
		cleanname.setOnClickListener(this);
		nameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					cleanname.setVisibility(View.INVISIBLE);
				} else {
					cleanname.setVisibility(View.VISIBLE);
				}
			}
		});
		cleanpwd.setOnClickListener(this);
		pwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					cleanpwd.setVisibility(View.INVISIBLE);
				} else {
					cleanpwd.setVisibility(View.VISIBLE);
				}

			}
		});
	
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_clean_username://清空用户名编辑框
			nameText.setText("");
			break;
		case R.id.login_clean_pwd://清空密码编辑框
			pwdText.setText("");
			break;
		case R.id.login_commit://登录点击
			login();
			break;
		case R.id.login_forgotpwd://忘记密码点击
			Intent toForgot = new Intent(this,ForgotPwdActivity.class);
			startActivity(toForgot);
			break;
		case R.id.top_bar_right://注册点击
			Intent toRegister = new Intent(this,RegisterActivity.class);
			startActivity(toRegister);
			break;
		}
		
	}

	//登录操作
	private void login(){
		if(action==null){
			action = new UserAction(LoginActivity.this);
		}
		// isEmpty returns true, and has already shown a notice, when a field is blank, so nothing
		// is sent in that case.
		if(!isEmpty()){
			User user = new User();
			user.setUserName(nameText.getText().toString());
			user.setPassword(pwdText.getText().toString());
			String registrationId = JPushInterface.getRegistrationID(this);
			// An empty registration ID is replaced with the fixed "tempId" so the field is never
			// sent blank.
			if (registrationId.equals("")) {
				registrationId = "tempId";
			}
			user.setRegistrationId(registrationId);
			System.out.println("=============registrationId:"+registrationId);
			user.setClientId("1111111");
			user.setVersion(QXApplication.getVersionName());
			action.login(true, user, loginListener);
		}
	}
	
	//检查登录输入正确
	private boolean isEmpty(){
		// The user name is checked before the password, so with both blank only the user-name
		// notice appears; false is returned only when both fields have text.
		boolean isempty = true;
		String account = nameText.getText().toString();
		String password = pwdText.getText().toString();
		if (TextUtils.isEmpty(account)) {
			makeNotice("用户名不能为空！");
			System.out.println("test");
		} else if (TextUtils.isEmpty(password)) {
			makeNotice("密码不能为空！");
		}else {
			isempty = false;
		}
		return isempty;
	}
	
	//自定义消息提示框
	private void makeNotice(String str){
		NoticeDialog dialog = new NoticeDialog(LoginActivity.this, R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(str);
		dialog.show();
	}
	
	//登录成功操作
	private void loginSuccess(){
		Intent toMain = new Intent(this,MainActivity.class);
		startActivity(toMain);
		// finish removes the login screen, so pressing back in MainActivity does not return here.
		finish();
	}
	
	//(接口回调)登录请求回调
	private ResultListener<User> loginListener = new ResultListener<User>() {
		
		@Override
		public void onResult(int errorCode, User t, Object ext, ProgressDialog dialog) {
			// Only errorCode 0 is handled here; the progress dialog is dismissed only on that
			// path.
			if (errorCode == 0) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Status 1 and 3 keep the user on this screen with a toast, 2 shows a toast and
				// then proceeds, and any other value goes straight to MainActivity.
				if(t.getWindowStatus()==1){
					Toast.makeText(LoginActivity.this, "未审核，请耐心等待!", Toast.LENGTH_LONG).show();
				}else if(t.getWindowStatus()==3){
					Toast.makeText(LoginActivity.this, "审核未通过!", Toast.LENGTH_LONG).show();
				}else if(t.getWindowStatus()==2){
					Toast.makeText(LoginActivity.this, "恭喜，审核通过!", Toast.LENGTH_SHORT).show();
					loginSuccess();
				}else{
					loginSuccess();
				}
			}
		}
	};

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes to exitBy2Click; false is returned for all keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}
	
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press sets the flag and schedules its reset after 2000 ms on the Timer's
		// thread; a second press inside that window finishes the activity and ends the process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出登陆", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}
}
