/*
 * Sets up process-wide services at startup: push registration, the image loader, the user and
 * request managers, a location request and a Bluetooth service. It keeps the logged-in user, the
 * push registration id and the application instance in static fields so any screen can reach them
 * through static getters. These fields are null until onCreate runs or setUser is called.
 */
package com.cyvevio.seller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.LocationManager;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.manager.RequestManager;
import com.cyvevio.seller.manager.UserManager;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QXApplication extends Application {

	private static final String TAG = "JPush";
	/**
	 * Stays null until setUser receives a non-null user, and quit sets it back to null.
	 */
	private static User user;
	private static String registration_id;
	private static QXApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		Log.d(TAG, "[QXApplication] onCreate");
		JPushInterface.setDebugMode(false);
		// 启动极光
		JPushInterface.init(this);
		// 极光推送ID
		registration_id = JPushInterface.getRegistrationID(this);
		System.out.println("QX registrationId========" + registration_id);

		// Uses five loading threads, a 2 MB LRU memory cache and a disk cache capped at 80 MB
		// (83,886,080 bytes) or 200 files.
		ImageLoaderConfiguration resourceConfig = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(4096, 4096)
				.threadPoolSize(5)
				.diskCacheSize(80 * 1024 * 1024)
				.diskCacheFileCount(200)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).build();
		ImageLoader.getInstance().init(resourceConfig);

		Request.DEBUG = true;

		UserManager.init(this);

		RequestManager.init(this);

		// A failure in location setup is printed and swallowed, so startup still reaches the
		// Bluetooth service.
		try {
			LocationManager.init(this);
			LocationManager.requestLocation(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		startService(new Intent(this, BlueToothService.class));
	}

	public static Context getContext() {
		return instance;
	}

	public static void quit() {
		user = null;
	}

	public static void setUser(User u) {
		// A null argument is ignored; only quit clears the stored user.
		if (u != null) {
			user = u;
		}
	}

	public static synchronized User getCurrentUser() {
		return user;
	}

	public static String getRegistrationId() {
		return registration_id;
	}

	public static String getVersionName() {
		String versionName;
		try {
			PackageInfo pi = QXApplication.getContext()
					.getPackageManager()
					.getPackageInfo(
							QXApplication.getContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "1.0.0.0";
		}
		return versionName;
	}

	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = QXApplication.getContext()
					.getPackageManager()
					.getPackageInfo(
							QXApplication.getContext().getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
