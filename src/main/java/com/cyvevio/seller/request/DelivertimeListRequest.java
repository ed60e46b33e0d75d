/*
 * Fetches one page of delivery times for a window and passes the parsed list to the result
 * listener. The constructor builds the body parameters once, and the request machinery reads them
 * through getUrl, getParams and getListener before calling onStart and then onSuccess or
 * onFailure. The result codes are 0 with the list, -1 for an error status or an unreadable reply,
 * and -2 for a transport failure. Statuses 1, 13 and 15 are answered by a login with the current
 * user, and this object, registered as that login's observer, re-queues itself in success().
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.manager.RequestManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

/**
 * 获取外卖配送时间列表
 */

public class DelivertimeListRequest extends Request<ArrayList<DeliverTime>> implements
		Request.RequestListener, Request.RequestObserver {

	private static final String TAG = DelivertimeListRequest.class.getName();

	private RequestParams params;

	/**
	 * DelivertimeListRequest构造函数
	 * @param context
	 * @param token 用户令牌
	 * @param windowId 窗口id
	 */
	public DelivertimeListRequest(Context context, String token ,int windowId, int pageindex, int pagesize) {

		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
		// Numbers are sent as decimal strings, so window 3, page 2 and count 20 go out as "3", "2"
		// and "20".
		params.addBodyParameter("window", String.valueOf(windowId));
		params.addBodyParameter("page", String.valueOf(pageindex));
		params.addBodyParameter("count", String.valueOf(pagesize));
	}

	@Override
	public String getUrl() {
		return Urls.GET_DELIVERTIME_URL;
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	/**
	 * Empty, so if the re-login fails, the listener of this request is never notified.
	 */
	@Override
	public void failure(String msg) {

	}

	@Override
	public void success(String msg) {
		// Runs after a successful re-login. It takes the token from the current user and queues
		// the same object again, with its page parameters unchanged.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}


	@Override
	public void onStart() {
		// Shown only if not already visible, so a resend reuses the dialog the first attempt left
		// open.
		if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(
					getString(R.string.hello_world));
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
			if (DEBUG) {
				Log.i(TAG, TAG
						+ "_onSuccess：result " + responseInfo.result); // 返回结果
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result,
					JsonObject.class);
			int status = job.get("status").getAsInt();
			if(status != 1 && status !=13 && status != 15){
				if(status == 0){

					// A reply without a data object throws and is reported as -1. A data object
					// without deliverTimeList makes Gson return null, which is then passed on with
					// code 0.
					ArrayList<DeliverTime> result = 
							gson.fromJson(
									job.getAsJsonObject("data").get("deliverTimeList"),
									new TypeToken<ArrayList<DeliverTime>>(){}.getType());
					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								getString(R.string.hello_world));
					}
					notifyResultListener(0, result , null);

				}else{
					// Unlike the delete requests, the error text is built from the status alone
					// and is computed even when no dialog is showing.
					String error = getErrorString(status);
					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								error);
					}
					notifyResultListener(-1, null , null);
				}
			}else{
				Request<User> login = new UserLoginRequest(getContext(), QXApplication.getCurrentUser());
				login.registerObserver(this);
				RequestManager.add(login);
			}
		} catch (Exception e) {
			// Malformed replies, for example one missing status, end here as -1 with the
			// network-error text.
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
		// Only a transport failure dismisses the dialog. The other paths leave it up but
		// cancelable by a touch outside.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}

}
