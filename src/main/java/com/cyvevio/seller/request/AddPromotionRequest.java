/*
 * Sends a new promotion (token, numeric pro_type and a rules string) as POST body parameters and
 * turns the JSON reply into a result code for the listener: 0 when status is 0, -1 for any other
 * status or an unreadable reply, and -2 when the HTTP call itself fails. The request is its own
 * listener, so the HTTP layer calls onStart, onSuccess and onFailure here. It also observes the
 * login request it starts when the token is rejected, so success resumes by queueing this same
 * object again.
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

public class AddPromotionRequest extends Request<String> implements
		Request.RequestListener, Request.RequestObserver {
	private static final String TAG = AddPromotionRequest.class.getName();
	/**
	 * Built once per instance and filled by the constructor; success adds to it again, so it lives
	 * as long as the retried request does.
	 */
	private RequestParams params = new RequestParams();

	public AddPromotionRequest(Context context, String token, int pro_type,
			String rules) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("pro_type", String.valueOf(pro_type));
		params.addBodyParameter("rules", rules);
	}

	@Override
	public String getUrl() {

		return Urls.CREATE_PROMOTION_URL;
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
	public void failure(String message) {
	}

	@Override
	public void success(String o) {
		// Reads the token from the current user after the login round so the re-sent body carries
		// it; the same object, with its other parameters, goes back into the queue.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		// Only a dialog not yet showing is set up, and it cannot be cancelled by outside touches
		// while the commit runs; the result handlers switch that back to true.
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
			if (DEBUG)
				Log.i(TAG, TAG + "_onSuccess：result " + response.result);

			Gson gson = new Gson();
			JsonObject job = gson.fromJson(response.result, JsonObject.class);
			// A reply without a status field, or one that is not JSON, throws here and lands in
			// the catch, which reports -1.
			int status = job.get("status").getAsInt();
			// Token rejected: log in again; success() then re-sends this request.
			if (status == 1
					|| status == 13
					|| status == 15) {
				Request<User> userLoginRequest = new UserLoginRequest(
						getContext(), QXApplication.getCurrentUser());
				userLoginRequest.registerObserver(this);
				RequestManager.add(userLoginRequest);
				return;
			}

			if (status == 0) {
				if (getProgressDialog() != null
						&& getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.commit_success));
				}
				notifyResultListener(0, null, null);
			} else {
				String errorString = getErrorString(status);
				if (getProgressDialog() != null
						&& getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorString);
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
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(
					getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}
}
