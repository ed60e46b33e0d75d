/*
 * Changes a logged-in user's password by posting the session token, the old password and the new
 * one twice, with the same re-login-and-resend path as the phone change. onSuccess parses the JSON
 * "status". It reports 0 for a zero status and -1 with getErrorString's message for other
 * statuses. For 1, 13 or 15 it queues a UserLoginRequest observed by this object. success() then
 * adds the current user's token to params and adds this instance to RequestManager again, so the
 * exchange runs again with the stored passwords. onFailure reports transport errors as -2.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.manager.RequestManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class UserUpdatePassword extends Request<String> implements Request.RequestListener,Request.RequestObserver {

	private static final String TAG = UserUpdatePassword.class.getName();

	private RequestParams params = new RequestParams();

	/**
	 * Both copies of the new password are sent unchanged. Nothing here compares them, so a
	 * mismatch can only show up as a nonzero status from the server.
	 */
	public UserUpdatePassword(Context context, String token,String old_pwd,String new_pwd,String new_pwd2) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("old_password", old_pwd);
		params.addBodyParameter("new_password",new_pwd);
		params.addBodyParameter("new_password2",new_pwd2);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public String getUrl() {
		return Urls.UPDATEPWD_URL;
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
		if (getProgressDialog() != null) {
			if (!getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(false);
				// Uses the password-reset strings for its in-progress and success text, so editing
				// those resources also changes what UserResetPassword shows.
				getProgressDialog().setMessage(getString(R.string.resetpwd_ing));
				getProgressDialog().show();
			}
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> resInfo) {
		try {
			if (DEBUG)
				Log.i(TAG, TAG
						+ "_onSuccess\uff1a"
						+ "result " + resInfo.result);

			Gson gson = new Gson();
			JsonObject object = gson
					.fromJson(resInfo.result, JsonObject.class);

			int code = object.get("status").getAsInt();
			// No result is sent for these statuses and the dialog keeps its in-progress text. The
			// caller gets 0 or -1 only when the resent request answers.
			if (code == 1) {
				// log in again; success() then resends this request
				Request<User> loginRequest = new UserLoginRequest(getContext(),
						QXApplication.getCurrentUser());
				loginRequest.registerObserver(this);
				RequestManager.add(loginRequest);

			} else if (code == 13) {
				Request<User> loginRequest = new UserLoginRequest(getContext(),
						QXApplication.getCurrentUser());
				loginRequest.registerObserver(this);
				RequestManager.add(loginRequest);

			} else if (code == 15) {
				Request<User> loginRequest = new UserLoginRequest(getContext(),
						QXApplication.getCurrentUser());
				loginRequest.registerObserver(this);
				RequestManager.add(loginRequest);

			} else if (code == 0) {
				if (getProgressDialog() != null) {
					if (getProgressDialog().isShowing()) {
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(getString(R.string.resetpwd_success));
					}
				}

				notifyResultListener(0, null, null);

			} else {
				// Nonzero statuses other than 1, 13 and 15, for example 3, are shown through
				// getErrorString and reported as -1 without any retry.
				String errorString = getErrorString(code);
				if (getProgressDialog() != null) {
					if (getProgressDialog().isShowing()) {
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(errorString);
					}
				}
				notifyResultListener(-1, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(
						getString(R.string.network_error));
			}
		}
		notifyResultListener(-2, null, null);
	}

    @Override
    public void success(String where) {
        // Runs once the login request calls back through the observer registered in onSuccess. The
        // token read here goes into the same params object that was posted on the first try.
        params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
        // Adds this same instance rather than a new one, so the old and new passwords from the
        // constructor are sent again without the caller supplying them.
        RequestManager.add(UserUpdatePassword.this);
    }

    @Override
    public void failure(String where) {

    }

}
