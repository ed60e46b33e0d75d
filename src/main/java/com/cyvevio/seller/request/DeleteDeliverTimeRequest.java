/*
 * Deletes delivery time slots on the server by id and tells the result listener which ids were not
 * deleted. Each DeliverTime is reduced to a Temp holding only its id, and the list of those is
 * sent as a JSON string in the data parameter beside the token. onSuccess treats status 0 as a
 * completed call and passes data.deliverTimeIdList to the listener with code 0, choosing the
 * dialog text by whether this slot's id heads that list. Other statuses give -1 and HTTP failure
 * gives -2. Token-rejection statuses trigger a login observed by this request, whose success
 * re-queues it.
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

public class DeleteDeliverTimeRequest extends
		Request<ArrayList<Integer>> implements Request.RequestListener, Request.RequestObserver {
	private static final String TAG = DeleteDeliverTimeRequest.class.getName();
	private RequestParams params;
	/**
	 * Kept only by the single-item constructor, so onSuccess can compare the server's list against
	 * this slot's id.
	 */
	private DeliverTime deliverTime;

	private DeleteDeliverTimeRequest(Context context, String token,
			ArrayList<DeliverTime> deliverTime_list) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
		// A null list leaves out the data parameter entirely; an empty list sends data=[].
		if (deliverTime_list != null) {
			ArrayList<Temp> list = new ArrayList<Temp>();
			for (DeliverTime d : deliverTime_list) {
				list.add(new Temp(d));
			}
			params.addBodyParameter("data", new Gson().toJson(list));
		}
	}
	public DeleteDeliverTimeRequest(Context context, String token,
			DeliverTime deliverTime) {
		super(context);
		this.deliverTime = deliverTime;
		params = new RequestParams();
		params.addBodyParameter("token", token);
		ArrayList<Temp> list = new ArrayList<Temp>();
		// One slot with id 5 is sent as data=[{"id":5}]; Gson skips the synthetic outer-instance
		// field of the inner Temp class.
		list.add(new Temp(deliverTime));
		params.addBodyParameter("data", new Gson().toJson(list));
	}

	@Override
	public String getUrl() {
		return Urls.DELETE_DILEVERTIME_URL;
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
			getProgressDialog().setMessage(getString(R.string.delivertime_deleting));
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

			// Prints the raw reply on every run, independent of the DEBUG switch above.
			System.out.println("responseInfo.result = " + response.result);
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(response.result, JsonObject.class);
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
				job = job.getAsJsonObject("data");
				// ids the server could not delete
				ArrayList<Integer> failure_list = gson.fromJson(
						job.get("deliverTimeIdList"),
						new TypeToken<ArrayList<Integer>>() {
						}.getType());
				// failure_list.get(0) is an Integer compared with an int, so it unboxes and
				// compares values. Only the first id is checked: list [5] for slot 5 shows the
				// failure text, while [] or [9] falls to the success text. When no dialog is
				// showing, the else branch runs too.
				if(failure_list != null && failure_list.size()>0 && failure_list.get(0) == deliverTime.getDeliverTimeId() && getProgressDialog() != null
						&& getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.delivertime_delete_failure));
					notifyResultListener(0, failure_list, null);
				}else {
					if (getProgressDialog() != null
							&& getProgressDialog().isShowing()) {
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								getString(R.string.delivertime_delete_success));
					}
					// Both branches report code 0 with the list, so the listener must inspect the
					// list itself to learn whether the slot was kept.
					notifyResultListener(0, failure_list, null);
				}
			} else {
				if (getProgressDialog() != null
						&& getProgressDialog().isShowing()) {
					String errorString = getErrorString(status,
							R.string.delivertime_delete_failure);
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
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		notifyResultListener(-2, null, null);
	}
	
	/**
	 * Exists only to give the JSON payload the shape {"id": n} for each slot.
	 */
	private class Temp{
		int id;
		public Temp(DeliverTime d){
			id = d.getDeliverTimeId();
		}
	}
}
