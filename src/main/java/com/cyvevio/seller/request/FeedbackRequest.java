/*
 * Sends a feedback entry (type, subject, message) with the session token as body parameters and
 * reports the outcome through notifyResultListener. The object is the HTTP listener for its own
 * call and also an observer of a login request. When the server's status asks for a new session,
 * onSuccess queues a UserLoginRequest with this object registered. success() then queues this same
 * request again. The base class's progress dialog is shown in onStart and then updated or
 * dismissed by whichever callback ends the call.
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

public class FeedbackRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver {
	private static final String TAG = FeedbackRequest.class.getName();

	/**
	 * Built once in the constructor and returned by getParams on every send, so a re-sent request
	 * carries the same fields plus whatever success() appends.
	 */
	private RequestParams params = new RequestParams();

	/**
	 * The int type is sent as its decimal string, and title and content go out under the server's
	 * names subject and message.
	 */
	public FeedbackRequest(Context context, String token, int type, String title, String content) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("subject", title);
		params.addBodyParameter("message", content);
	}

	@Override
	public String getUrl() {
		return Urls.FEEDBACK_URL;
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	@Override
	public RequestListener getListener() {
		// Returning this makes the request object itself receive onStart, onSuccess, onFailure and
		// the other HTTP callbacks.
		return this;
	}

	@Override
	public void failure(String msg) {

	}

	/**
	 * Called by the observed login request. The current user's token is added to the body before
	 * the same request is queued again.
	 */
	@Override
	public void success(String msg) {
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		// Only a dialog that exists and is not yet visible is set up. Outside touches are blocked
		// so the user cannot dismiss it while the request runs.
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
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if (DEBUG) {
				Log.i(TAG, TAG + "_onSuccess：result " + responseInfo.result);
			}
			Gson gson = new Gson();
			// The whole body is parsed only to read the integer status. A body that is not JSON or
			// has no status throws and lands in the catch below.
			int status = gson.fromJson(responseInfo.result, JsonObject.class).get("status").getAsInt();
			switch (status) {
			// On status 0 the dialog stays up with a success message and becomes dismissable by an
			// outside touch. Listeners get code 0 and no data.
			case 0:
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.commit_success));
				}
				notifyResultListener(0, null, null);
				break;
			case 1:
			case 13:
			case 15:
				// session needs renewing: log in again, this request is re-sent from success()
				Request<User> request = new UserLoginRequest(getContext(), QXApplication.getCurrentUser());
				request.registerObserver(this);
				RequestManager.add(request);
				break;
			default:
				// Any other status is turned into text by getErrorString and shown in the dialog,
				// and listeners get -1; a body of {"status":7} ends here.
				String message = getErrorString(status);
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(message);
				}
				notifyResultListener(-1, null, null);
				break;
			}
		} catch (Exception e) {
			// A parse error is reported like a server error, with the network error text and code
			// -1.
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
		// A transport failure sets the network error text and then dismisses the dialog, unlike
		// the onSuccess paths, which leave it showing. Listeners get -2.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}

}
