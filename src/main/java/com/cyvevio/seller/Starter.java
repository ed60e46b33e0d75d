/*
 * Shows a splash image for two seconds and then routes the user. If auto login is on and a saved
 * user can be read back from preferences, it logs that user in through UserAction and opens
 * MainActivity on success. Otherwise, or when login fails, it opens LoginActivity. Every path
 * finishes this activity.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.Gson;

public class Starter extends BaseActivity implements Runnable, ResultListener<User>{

	ImageView img;
	UserAction action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img = new ImageView(this);
		setContentView(img);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(R.drawable.starter);
		// The view runs run() on the UI thread after 2000 ms.
		this.img.postDelayed(this, 2000);
	}

	@Override
	public void run() {
		boolean autologin = PreferencesUtils.getBoolean(this, "auto_login", false);
		Gson gson = new Gson();
		String userStr = PreferencesUtils.getString(this, "lastuser", null);
		// Gson yields null for a null string, so having no saved user leads to the login screen.
		User user = gson.fromJson(userStr, User.class);
		if(autologin && user!=null){
			if(action==null){
				action = new UserAction(this);
			}
			action.login(true, user, this);
		}else{
			Intent toLogin = new Intent(this,LoginActivity.class);
			this.startActivity(toLogin);
			this.finish();
		}
	}

	@Override
	public void onResult(int errorCode, User result, Object extra,
			ProgressDialog dialog) {
		if(errorCode==0){
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			Intent toMain = new Intent(this,MainActivity.class);
			startActivity(toMain);
			 finish();
		}else{
			Intent toLogin = new Intent(this,LoginActivity.class);
			this.startActivity(toLogin);
			this.finish();
		}
	}

}
