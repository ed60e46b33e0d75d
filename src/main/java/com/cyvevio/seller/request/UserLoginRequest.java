/*
 * Logs the seller in and, when the server accepts, makes the returned User the application's
 * current user and saves it in preferences. The same class serves a direct login and the silent
 * re-login that other requests start when their token is rejected. Those requests register as
 * observers and are sent again through notifySuccess, but only if this login succeeded. The
 * constructor keeps copies of the credentials it sends, and onSuccess writes them back onto the
 * parsed User before storing it.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 登陆请求
 */
public class UserLoginRequest extends Request<User> implements
		Request.RequestListener {
	private static final String TAG = UserLoginRequest.class.getName();
	RequestParams params;

	/**
	 * Copies of the values sent in the body; after a successful login they overwrite the matching
	 * fields of the User parsed from the reply.
	 */
	String password;
	String client_id;
	String registration_id;
	String version;
	/**
	 * Set to true only by a status-0 reply. notifySuccess reads it to choose between telling
	 * observers success or failure. It stays false after error statuses, parse errors and
	 * transport failures.
	 */
	boolean loggedIn;

	public UserLoginRequest(Context context, User user) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("user_name", user.getUserName());
		params.addBodyParameter("password", user.getPassword());
		params.addBodyParameter("client_id", user.getClientId());
		params.addBodyParameter("registration_id", user.getRegistrationId());
		params.addBodyParameter("version", user.getVersion());

		password = user.getPassword();
		client_id = user.getClientId();
		registration_id = user.getRegistrationId();
		version = user.getVersion();
	}

	@Override
	public String getUrl() {
		return Urls.LOGIN_URL;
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
			getProgressDialog().setMessage(getString(R.string.login_ing));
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
			int status = returnJson.get("status").getAsInt();
			if (status == 0) {// 登录成功
				loggedIn = true;
				JsonObject data = returnJson.getAsJsonObject("data");
				User user = gson.fromJson(data, User.class);
				// Whatever the server's data held for these four fields is replaced by the values
				// sent, so the stored user keeps the credentials a later silent login reads.
				user.setPassword(password);
				user.setClientId(client_id);
				user.setRegistrationId(registration_id);
				user.setVersion(version);
				// Other requests read the fresh token from this current user when they resend
				// themselves.
				QXApplication.setUser(user);
				// The whole user, including the restored password, is saved as JSON under
				// lastuser, and auto_login is set to true.
				PreferencesUtils.putString(getContext(), "lastuser",
						gson.toJson(user));
				PreferencesUtils.putBoolean(getContext(), "auto_login", true);
				if (null != getProgressDialog() && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.login_success));
				}
				// The listener gets 0 with the merged User; error statuses give -1 and transport
				// failures give -2.
				notifyResultListener(0, user, null);
			} else {// 错误信息返回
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

	// A request waiting on this login is sent again only when the server took the login.
	@Override
	protected void notifySuccess(String msg) {
		if (loggedIn) {
			super.notifySuccess(msg);
		} else {
			notifyFailure(msg);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Transport failure leaves loggedIn false, so any waiting observers are told failure
		// rather than being resent.
		if (null != getProgressDialog() && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		notifyResultListener(-2, null, null);
	}
}
