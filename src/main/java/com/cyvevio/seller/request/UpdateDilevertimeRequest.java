/*
 * Sends a change of delivery time to the server and reports plain success or failure to the result
 * listener. The constructor puts token, deliver_time, date and time into the POST body. The base
 * Request sends it using getUrl and getParams, and the xUtils callbacks update a progress dialog
 * around the call. On an expired session, a login request is queued with this object observing it,
 * and success re-adds the current token and queues this request again.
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

/**送餐时间修改请求**/
public class UpdateDilevertimeRequest extends Request<String> implements
		Request.RequestListener, Request.RequestObserver {
	
	private static final String TAG = UpdateDilevertimeRequest.class.getName();
	private RequestParams params = new RequestParams();
	
	/**
	 * deliver_time and date are sent as decimal strings, so 30 becomes "30"; time is passed as
	 * given.
	 */
	public UpdateDilevertimeRequest(Context context , String token , int deliver_time , int date , String time) {
		super(context);
		
		params.addBodyParameter("token", token) ;
		params.addBodyParameter("deliver_time", String.valueOf(deliver_time)) ;
		params.addBodyParameter("date", String.valueOf(date)) ;
		params.addBodyParameter("time", time) ;
	}

	@Override
	public String getUrl() {
		return Urls.UPDATE_DILEVERTIME_URL;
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
	public void failure(String errorMsg) {
	}

	@Override
	public void success(String data) {
		// Called once the observed login finishes; reusing this object keeps the delivery fields,
		// so only the token needs refreshing before RequestManager sends it again.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this) ;
	}

	@Override
	public void onStart() {
		if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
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
	public void onSuccess(ResponseInfo<String> response) {
		try {
			if (DEBUG) {
				Log.i(TAG, TAG + "_onSuccess：result " + response.result);
			}
			Gson gson = new Gson();
			JsonObject root = gson.fromJson(response.result, JsonObject.class);
			int response_code = root.get("status").getAsInt();
			// 1, 13 and 15 mean the session is no longer valid: log in again, then retry
			if (response_code == 1
					|| response_code == 13
					|| response_code == 15) {
				Request<User> request = new UserLoginRequest(getContext(),
						QXApplication.getCurrentUser());
				request.registerObserver(this);
				RequestManager.add(request);
			} else if (response_code == 0) {
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.commit_success));
				}
				// No payload is parsed here, so listeners get code 0 with null data; the -1 below
				// means the server answered with another status.
				notifyResultListener(0, null, null);
			} else {
				String errorMsg = getErrorString(response_code);
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorMsg);
				}
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Here the dialog stays open with the network error text and outside touches enabled, so
		// the user can close it; listeners get -2.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		notifyResultListener(-2, null, null);
	}
}
