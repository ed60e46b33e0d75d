/*
 * Sends the changed type and rules string for one promotion to the server and reports the outcome
 * to the result listener. The constructor builds the POST body, the base Request sends it to
 * getUrl, and the xUtils callbacks keep a progress dialog in step with the call. A reply that
 * cannot be parsed in onSuccess is also reported to listeners, as -1 with the network error
 * message. An expired session queues a login that this object observes, and success re-sends the
 * request with the current token.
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

/**促销活动修改请求**/
public class UpdatePromotionRequest extends Request<String> implements
		Request.RequestListener, Request.RequestObserver {

	private static final String TAG = UpdatePromotionRequest.class.getName();
	private RequestParams params = new RequestParams();

	public UpdatePromotionRequest(Context context, String token , int promotion , int pro_type , String rules) {
		super(context);

		params.addBodyParameter("token", token);
		params.addBodyParameter("promotion", String.valueOf(promotion));
		params.addBodyParameter("pro_type", String.valueOf(pro_type));
		// rules is passed through unchanged as one string, so any structure it has must be built
		// by the caller.
		params.addBodyParameter("rules", rules);
	}

	@Override
	public String getUrl() {
		return Urls.UPDATE_PROMOTION_URL;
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
		// Runs once the observed login succeeds; promotion, pro_type and rules are still in
		// params, so only the token is refreshed before the request is queued again.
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
			// Malformed replies, such as a body without status, land here; the dialog shows the
			// network error text and listeners get -1, the same code as a rejected status.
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
		// Transport failures set the dialog's message, dismiss it, and give listeners -2.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss() ;
		}
		notifyResultListener(-2, null, null);
	}
}
