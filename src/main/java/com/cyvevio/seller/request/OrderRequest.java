/*
 * Fetches one page of the seller's orders, optionally filtered by order status, and delivers an
 * ArrayList of Order to result listeners. The constructor builds the body and remembers the
 * requested status. Every notifyResultListener call passes that status back as its third argument,
 * on success, server error, parse error and transport failure alike. Status 1, 13 or 15 in the
 * reply starts a login that re-queues this request through success(), so a resend keeps the same
 * page, count and filter.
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

/**
 * 
 * @Description 有关订单的请求类<br>
 * 
 */
public class OrderRequest extends Request<ArrayList<Order>> implements Request.RequestListener, Request.RequestObserver {
	private static final String TAG = OrderRequest.class.getName();
	/**
	 * Holds the status filter as given, -1 included, so each result notification can tell
	 * listeners which filter it answers.
	 */
	int order_status;

	private RequestParams params = new RequestParams();

	/**
	 * 获得订单列表的构造函数
	 * 
	 * @param context
	 * @param token
	 * @param order_status
	 *            要获得的订单状态，-1表示获取全部的状态
	 * @param page
	 *            获取第几页的订单
	 * @param total
	 *            每一页有多少条订单
	 */
	public OrderRequest(Context context, String token, int order_status, int page, int total) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("count", String.valueOf(total));
		// Stored before the check below so that -1 is still reported back to listeners even though
		// it is not sent.
		this.order_status = order_status;
		if (order_status != -1) {// 只要传-1就表示要所有状态的订单
			// For order_status 2 the body gains order_status=2, while -1 leaves the parameter out
			// entirely.
			params.addBodyParameter("order_status", String.valueOf(order_status));
		}
	}

	@Override
	public String getUrl() {
		return Urls.GET_ORDER_URL;
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	@Override
	public RequestListener getListener() {
		// Returning this routes the HTTP callbacks to this object's own handlers.
		return this;
	}

	@Override
	public void failure(String msg) {

	}

	@Override
	public void success(String msg) {
		// Called by the observed login once it succeeds; the current token is appended and the
		// same request, filter included, is queued again.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		// The dialog is set up only if it exists and is hidden, and it is made non-dismissable by
		// outside touches while loading.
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
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if (DEBUG) {
				Log.i(TAG, TAG + "_onSuccess：result " + responseInfo.result);
			}
			Gson gson = new Gson();
			// One parse gives both the status and the data object.
			JsonObject jObj = gson.fromJson(responseInfo.result, JsonObject.class);
			int status = jObj.get("status").getAsInt();
			switch (status) {
			case 0:
				// data.orderList is deserialised through a TypeToken so Gson knows the list holds
				// Order. A missing data object throws here.
				ArrayList<Order> result = gson.fromJson(jObj.getAsJsonObject("data").get("orderList"),
						new TypeToken<ArrayList<Order>>() {
						}.getType());
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.load_success));
				}
				// Code 0 with the list, plus order_status so the listener can match the page to
				// its filter.
				notifyResultListener(0, result, order_status);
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
				// For statuses not listed above, getErrorString supplies the dialog text and
				// listeners get -1 with order_status.
				String message = getErrorString(status);
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(message);
				}
				notifyResultListener(-1, null, order_status);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures show the network error text and report -1 with order_status.
			if (getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(getString(R.string.network_error));
			}
			notifyResultListener(-1, null, order_status);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// On a transport failure the dialog is dismissed after its text is set, and listeners get
		// -2 with order_status.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, order_status);
	}

}
