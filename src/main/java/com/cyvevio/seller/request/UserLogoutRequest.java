/*
 * Ends the seller's session on the server using its token, and on success turns off the auto_login
 * preference. Unlike the profile requests, it never retries through a silent login: every non-zero
 * status is reported as -1. Results go to the result listener as 0, -1 or -2, and the progress
 * dialog shows each outcome.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.R;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 注销用户请求
 */
public class UserLogoutRequest extends Request<String> implements
		Request.RequestListener {
	private static final String TAG = UserLogoutRequest.class
			.getName();
	private RequestParams params;

	public UserLogoutRequest(Context context, String token) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
	}

	@Override
	public String getUrl() {
		return Urls.LOGOUT_URL;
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
		if (null != getProgressDialog() && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(getString(R.string.logout_ing));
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
				Log.i(TAG, TAG + "_onSuccess：result " + responseInfo.result);
			Gson gson = new Gson();
			JsonObject returnJson = gson.fromJson(responseInfo.result,
					JsonObject.class);
			// A missing status field or a non-JSON reply throws here; the catch block only prints
			// the stack trace.
			int status = returnJson.get("status").getAsInt();
			if (status == 0) {
				// 注销成功，更新静默登录状态为false
				PreferencesUtils.putBoolean(getContext(), "auto_login", false);

				// Only the auto_login flag changes; the user saved under lastuser stays in
				// preferences.
				if (null != getProgressDialog() && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.logout_success));
				}
				notifyResultListener(0, null, null);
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
		if (null != getProgressDialog() && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			// Closing the dialog here is specific to the transport-failure path; the status paths
			// leave it open with a message.
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}
}
