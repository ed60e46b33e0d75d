/*
 * Submits a new seller account to the registration endpoint: user name, display name, both
 * password entries, window name, canteen id, device fields and a verification code. The object is
 * its own HTTP listener. Status 0 reports 0 with a new empty User, other statuses show the
 * server's error text and report -1, and transport failures report -2. Nothing from the reply
 * besides status is read, and the user is neither logged in nor stored.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 注册用户请求
 */
public class UserRegisterRequest extends Request<User> implements
		Request.RequestListener {
	private static final String TAG = null;
	RequestParams params;

	public UserRegisterRequest(Context context, User user, String password2,
			String verify_code) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("user_name", user.getUserName());
		params.addBodyParameter("name", user.getName());
		params.addBodyParameter("password", user.getPassword());
		// Both password entries are sent as given; the code does not compare them before sending.
		params.addBodyParameter("password2", password2);

		params.addBodyParameter("window_name", user.getWindowName());
		params.addBodyParameter("canteen",
				String.valueOf(user.getCanteenId()));
		params.addBodyParameter("client_id", user.getClientId());
		params.addBodyParameter("registration_id", user.getRegistrationId());
		params.addBodyParameter("version", user.getVersion());
		params.addBodyParameter("verify_code", verify_code);
	}

	@Override
	public String getUrl() {
		return Urls.REGISTER_URL;
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void onStart() {
		if (null!=getProgressDialog() && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(getString(R.string.register_ing));
			getProgressDialog().show();
		}
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			
			if (DEBUG)
				Log.i(TAG, "登录_onSuccess：responseInfo.result  "
						+ responseInfo.result);
			Gson gson = new Gson();
			JsonObject returnJson = gson.fromJson(responseInfo.result,
					JsonObject.class);
			// A reply without a status field, or one that is not JSON, throws here and only a
			// stack trace is printed.
			int status = returnJson.get("status").getAsInt();
			if (status == 0) {
				if (null != getProgressDialog() && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.register_success));
				}
				// The success result is a newly built, empty User, not the submitted one or server
				// data, so the listener can rely only on the code 0.
				notifyResultListener(0, new User(), null);
			} else {
				String errorString = getErrorString(status);
				if (null != getProgressDialog() && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorString);
				}
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The dialog stays open with the network error and becomes cancelable, and the listener
		// gets -2.
		if (null != getProgressDialog() && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		notifyResultListener(-2, null, null);
	}
}
