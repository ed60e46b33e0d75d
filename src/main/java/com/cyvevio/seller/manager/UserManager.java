/*
 * Holds the current User in a static field. setUser ignores null, so it never clears a stored
 * user. getLastUser returns a copy made by a Gson JSON round trip, so callers can change it
 * without touching the held user. Otherwise it returns null.
 */
package com.cyvevio.seller.manager;

import android.content.Context;

import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.Gson;

/**
 * 
 * 用户管理
 *
 */
public class UserManager {
	private static final String TAG = UserManager.class.getName();
	private static final boolean DEBUG=false;
	
	private static Context context;
	private static User user;
	
	private UserManager(){}
	
	public static void init(Context c){
		context = c.getApplicationContext();
	}
	
	public static void setUser(User lg) {
		if(lg!=null)user = lg;
	}
	
	public static synchronized User getUser(){
		return user;
	}
	
	public static User getLastUser(){
		if(user != null){
			Gson gson = new Gson();
			return gson.fromJson(gson.toJson(user),User.class);
		} else {
			boolean auto = PreferencesUtils.getBoolean(context, "auto_login", false);
			if(auto){
				PreferencesUtils.getString(context, "lastuser");
				return null;
			}
		}
		return null;
	}
	
}
