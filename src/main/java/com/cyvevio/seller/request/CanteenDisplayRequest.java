/*
 * Fetches one page of canteens for a school and hands the parsed list to the result listener. The
 * constructor fixes token, school, page and count as body parameters. On status 0, onSuccess reads
 * data.canteenList from the JSON reply and reports code 0 with the list; any other status, or a
 * reply it cannot parse, reports -1 with null, and onFailure reports -2. When the status says the
 * token was rejected, the request registers itself on a new login request and, in success,
 * re-queues itself with the current user's token.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Canteen;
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

public class CanteenDisplayRequest extends
		Request<ArrayList<Canteen>> implements Request.RequestListener, Request.RequestObserver {
	private static final String TAG = CanteenDisplayRequest.class.getName();
	private RequestParams params = new RequestParams();

	public CanteenDisplayRequest(Context context, String token,
			int school_id, int pageIndex, int pageSize) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("school", String.valueOf(school_id));
		// Page and count are sent as given, with no range check; for example pageIndex 2 and
		// pageSize 20 become page=2 and count=20.
		params.addBodyParameter("page", String.valueOf(pageIndex));
		params.addBodyParameter("count", String.valueOf(pageSize));
	}

	@Override
	public String getUrl() {

		return Urls.CANTEENDISPLAY_URL;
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
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(getString(R.string.load_ing));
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
			// This one status value drives the three branches below: re-login codes, 0 for
			// success, and everything else as an error.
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
				// If data is missing, the next line throws and the catch reports -1; a missing
				// canteenList instead gives a null list reported with code 0.
				job = job.getAsJsonObject("data");
				// The TypeToken carries the element type Canteen past generic erasure, so Gson
				// builds Canteen objects rather than maps.
				ArrayList<Canteen> result = gson.fromJson(job.get("canteenList"),
						new TypeToken<ArrayList<Canteen>>() {
						}.getType());
				if (getProgressDialog() != null
						&& getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(
							getString(R.string.load_success));
				}
				notifyResultListener(0, result, null);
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
