/*
 * Main screen built on AbstractMainActivity, supplying its four fragments by position and keeping
 * the current user across activity recreation. onCreate first attempts a silent background login
 * from stored preferences, then puts the user saved by onSaveInstanceState back into
 * QXApplication. JPush is paused and resumed with the activity, activity results are forwarded to
 * the fragments tagged "0", "1" and "3", and the back key uses the same two-press exit as the
 * login screen.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.util.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
public class MainActivity extends AbstractMainActivity {

	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginOnBack();
		// savedInstanceState is non-null only when the activity is being recreated; the parcelable
		// saved under "user" then repopulates QXApplication.
		if (savedInstanceState != null) {
			User u = savedInstanceState.getParcelable("user");
			if (u != null) {
				QXApplication.setUser(u);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("user", QXApplication.getCurrentUser());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("MainActivity onActivityResult == " + requestCode);
		// Results are passed to the fragments explicitly by tag; a tag with no attached fragment
		// is skipped.
		Fragment f1 = getSupportFragmentManager().findFragmentByTag("0");
		if (f1 != null) {
			f1.onActivityResult(requestCode, resultCode, data);
		}
		Fragment f2 = getSupportFragmentManager().findFragmentByTag("1");
		if (f2 != null) {
			f2.onActivityResult(requestCode, resultCode, data);
		}
		Fragment f4 = getSupportFragmentManager().findFragmentByTag("3");
		if (f4 != null) {
			f4.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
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

	@Override
	public Fragment getFragmentAt(int position) {
		Fragment fragment = null;
		// Position 2 yields Fragment4 and position 3 yields Fragment3; any position outside 0 to 3
		// returns null.
		switch (position) {
		case 0:
			fragment = new Fragment1A_();
			break;
		case 1:
			fragment = new Fragment2A_();
			break;
		case 2:
			fragment = new Fragment4();
			break;
		case 3:
			fragment = new Fragment3();
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * 后台重新登陆
	 */
	private void loginOnBack() {
		try {
			System.out.println("auto login-------------------------");
			boolean al = PreferencesUtils.getBoolean(this, "al", false);
			// Runs only when "al" is stored as true. The "au" string must split on "-" into at
			// least three parts, the second being the user name and the third the password; fewer
			// parts throw an index error that the catch below absorbs.
			if (al) {
				String au = PreferencesUtils.getString(this, "au");
				if (au != null) {
					String[] aus = au.split("-");
					User user = new User();
					user.setUserName(aus[1]);
					user.setPassword(aus[2]);
					user.setRegistrationId(JPushInterface.getRegistrationID(this));
					user.setClientId("1111111");
					user.setVersion("1111111");
					UserAction action = new UserAction(this);
					// Passes false where LoginActivity passes true; on success the callback only
					// dismisses the dialog if one is showing.
					action.login(false, user, new ResultListener<User>() {
						public void onResult(int errorCode, User t, Object ext, ProgressDialog dialog) {
							if (errorCode == 0) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
