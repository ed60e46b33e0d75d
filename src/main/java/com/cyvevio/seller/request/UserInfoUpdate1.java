/*
 * Uploads a new avatar image together with the session token and reports only an outcome code to
 * the result listener. It follows the same flow as the other profile requests: status 0 reports 0,
 * other statuses report -1 with the server's error text in the dialog, and transport failures
 * report -2. For status 1, 13 or 15, it runs a silent UserLoginRequest as its observer and queues
 * itself again when that login succeeds.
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

import java.io.File;

/**
 * 修改用户头像
 */
public class UserInfoUpdate1 extends Request<String> implements
		Request.RequestListener, Request.RequestObserver {
	private static final String TAG = UserInfoUpdate1.class.getName();
	/**
	 * Holds the file part as well as the token, so a resend after a silent login uploads the same
	 * image again.
	 */
	private RequestParams params;

	public UserInfoUpdate1(Context context, String token, File image) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
		// A File value is added as a file part under img_addr, not as a text field.
		params.addBodyParameter("img_addr", image);
	}

	@Override
	public String getUrl() {
		return Urls.UPDATE_INFO_URL1;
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
	public void failure(String errMsg) {

	}

	@Override
	public void success(String errMsg) {
		// Takes the token from the user that the successful silent login just stored.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(UserInfoUpdate1.this);
	}

	@Override
	public void onStart() {
		if (null != getProgressDialog() && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(getString(R.string.commit_ing));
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
			// Nothing is reported here; the upload's outcome comes only from the resent request.
			if (status == 1 || status == 13 || status == 15) {
				// 静默登录，成功后重新请求
				Request<User> request = new UserLoginRequest(getContext(),
						QXApplication.getCurrentUser());
				request.registerObserver(this);
				RequestManager.add(request);
			} else if (status == 0) {

				// 修改成功
				if (null != getProgressDialog()
						&& getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.commit_success));
				}
				notifyResultListener(0, null, null);
			} else {
				String errorString = getErrorString(status);
				if (null != getProgressDialog()
						&& getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorString);
				}
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			// Parse errors in the reply are caught here and their stack trace is printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (null != getProgressDialog() && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		notifyResultListener(-2, null, null);
	}
}
