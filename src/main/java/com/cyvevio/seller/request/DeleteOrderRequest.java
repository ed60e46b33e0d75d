/*
 * Sends a request to delete one order and drives a progress dialog through the exchange. The
 * constructor packs the token and a JSON list of ids into the body parameters, which the request
 * machinery reads through getUrl, getParams and getListener; the listener callbacks then run as
 * onStart followed by onSuccess or onFailure. Callers get results through notifyResultListener:
 * code 0 with the list of ids the server did not delete, -1 for an error status or unreadable
 * reply, and -2 for a transport failure. Statuses 1, 13 and 15 start a login with the current
 * user, and this object, registered as that login's observer, queues itself again once the login
 * succeeds.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Order;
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

public class DeleteOrderRequest extends Request<ArrayList<Integer>> implements
		Request.RequestListener, Request.RequestObserver {

	private static final String TAG = DeleteOrderRequest.class.getName();

	private RequestParams params;
	
	/**
	 * DeleteOrderRequest for multiple orders 
	 * @param context
	 * @param token the string of token
	 * @param order_list the list for orders you want to delete 
	 */
	private DeleteOrderRequest(Context context, String token ,ArrayList<Order> order_list) {
		// Unlike the public constructor, this one leaves the order field unset, and a null
		// order_list gives a body with only the token and no data parameter.
		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
		if(order_list != null){
			ArrayList<Temp> orderIdList = new ArrayList<Temp>();
			for (Order o : order_list) {
				orderIdList.add(new Temp(o));
			}
			// Each order goes through Temp so only its id is serialized: orders 7 and 9 give
			// [{"id":7},{"id":9}], and an empty list gives [].
			params.addBodyParameter("data", new Gson().toJson(orderIdList));
		}
	}

	/**
	 * DeleteOrderRequest for a single order
	 * @param context
	 * @param token the string of token
	 * @param order the order you want to delete
	 */
	public DeleteOrderRequest(Context context, String token,Order order) {
		super(context);
		// The order is kept so onSuccess can compare its id with the first id the server reports
		// as not deleted.
		this.order = order;
		params = new RequestParams();
		params.addBodyParameter("token", token);
		ArrayList<Temp> orderIdList = new ArrayList<Temp>();
		orderIdList.add(new Temp(order));
		params.addBodyParameter("data", new Gson().toJson(orderIdList));
	}

	@Override
	public String getUrl() {
		return Urls.DELETE_ORDERSTATUS_URL;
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
	 * Left empty, so when the re-login fails this request sends nothing further to its result
	 * listener.
	 */
	@Override
	public void failure(String msg) {

	}

	@Override
	public void success(String msg) {
		// Runs after the login started in onSuccess succeeds. It reads the token from the current
		// user at resend time and queues this same object again, so onStart and onSuccess run a
		// second time.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	private Order order;
	
	@Override
	public void onStart() {
		// The dialog is set up only if it exists and is not already visible, so a resend after
		// re-login keeps the dialog that is still on screen.
		if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(
					getString(R.string.order_deleting));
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
			System.out.println("responseInfo.result = " + responseInfo.result);
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result,
					JsonObject.class);
			int status = job.get("status").getAsInt();
			if(status != 1 && status !=13 && status != 15){
				if(status == 0){

					// On status 0, data.orderIdList holds the ids that were not deleted, so an
					// empty list means the delete went through.
					ArrayList<Integer> failureList = gson.fromJson( job.getAsJsonObject("data").get("orderIdList"), new TypeToken<ArrayList<Integer>>(){}.getType());
					// For example, order 42 with a reply of [42] shows the failure text and
					// returns, while a reply of [] falls to the success text. The failure text
					// appears only while the dialog is showing. Either way the listener receives
					// code 0 and the list, so callers must read the list to tell success from
					// failure.
					if(failureList != null && failureList.size() > 0 && failureList.get(0) == order.getId()){
						if (getProgressDialog() != null && getProgressDialog().isShowing()){
							getProgressDialog().setCanceledOnTouchOutside(true);
							getProgressDialog().setMessage(
									getString(R.string.order_delete_failure));
							notifyResultListener(0, failureList , null);
							return;
						}
					}

					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								getString(R.string.order_delete_success));
					}
					notifyResultListener(0, failureList , null);

				}else{
					// The error text is looked up only when the dialog is showing. The listener
					// gets -1 with no data in every case.
					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						String error = getErrorString(status, R.string.order_delete_failure);
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								error);
					}
					notifyResultListener(-1, null , null);
				}
			}else{
				// Nothing is reported to the listener yet; the outcome depends on the login, whose
				// success calls success() on this object to resend.
				Request<User> login = new UserLoginRequest(getContext(), QXApplication.getCurrentUser());
				login.registerObserver(this);
				RequestManager.add(login);
			}

		} catch (Exception e) {
			// A reply missing status or data, or one that is not JSON, ends here and is reported
			// as -1 with the network-error text.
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
		// Only this path dismisses the dialog. The other outcomes leave it visible but cancelable
		// by a touch outside.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}
	
	/**
	 * Holds just the id, so the JSON sent to the server carries no other Order fields.
	 */
	private class Temp{
		int id;
		public Temp(Order o){
			id = o.getId();
		}
	}

}
