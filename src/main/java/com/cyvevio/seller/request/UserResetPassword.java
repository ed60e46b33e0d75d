/*
 * Sends a password reset made of the phone number, the verification code and the new password
 * typed twice, and reports the outcome through the progress dialog and the result listener. The
 * constructor fills the form body once. The request machinery then reads getUrl, getParams and
 * getListener, and because the listener is this object, onStart, onSuccess and onFailure all run
 * here. Listeners get 0 for a zero "status", -1 for any other status or an unreadable reply, and
 * -2 for a transport failure.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.R;
import com.cyvevio.seller.manager.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class UserResetPassword extends Request<String> implements Request.RequestListener {
	
	private static final String TAG = UserResetPassword.class.getName();
	
	/**
	 * Built once per instance in the constructor and returned unchanged by getParams, so every
	 * send of this object posts the same four fields.
	 */
	private RequestParams params = new RequestParams();

	public UserResetPassword(Context context, String phone, String verifyCode, String password, String password2) {
		super(context);

		params.addBodyParameter("user_name", phone);
		params.addBodyParameter("verify_code", verifyCode);
		params.addBodyParameter("new_password", password);
		params.addBodyParameter("new_password2", password2);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public String getUrl() {
		return Urls.RESETPWD_URL;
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
				// Touch outside is blocked while the call runs and turned back on in every outcome
				// branch, so the dialog can be closed only once a result message is showing.
				getProgressDialog().setCanceledOnTouchOutside(false);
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
			if (DEBUG) Log.i(TAG, TAG+"_onSuccess\uff1a"+ "result " + resInfo.result);
			
			Gson gson = new Gson();
			JsonObject object = gson.fromJson(resInfo.result, JsonObject.class);

			// Throws if the reply is not a JSON object or has no "status". The catch below turns
			// that into the network-error message and a -1 result.
			int code = object.get("status").getAsInt();

			if (code == 0) {
				if (getProgressDialog() != null) {
					if (getProgressDialog().isShowing()) {
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(getString(R.string.resetpwd_success));
					}
				}
				
				notifyResultListener(0, null, null);
			} else {
				// Any nonzero status, for example 3, goes through getErrorString, so the dialog
				// shows the message for that status instead of a generic one.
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
			if (getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(getString(R.string.network_error));
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(getString(R.string.network_error));
			}
		}
		notifyResultListener(-2, null, null);
	}


}
