/*
 * Sends a request to delete one promotion and keeps a progress dialog in step with it. The
 * constructor builds body parameters holding the token and a JSON list of promotion ids, and the
 * request machinery reads them back through getUrl, getParams and getListener. onStart shows the
 * dialog, then onSuccess or onFailure updates it and calls notifyResultListener with 0 and the ids
 * the server did not delete, -1 for an error status or unreadable reply, or -2 for a transport
 * failure. On statuses 1, 13 and 15 it logs in again with the current user and, as that login's
 * observer, requeues itself from success().
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Promotion;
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

public class DeletePromotionRequest extends Request<ArrayList<Integer>> implements
		Request.RequestListener, Request.RequestObserver {

	private static final String TAG = DeletePromotionRequest.class.getName();

	private RequestParams params;
	
	/**
	 * DeletePromotionRequest for multiple promotions 
	 * @param context
	 * @param token the string of token
	 * @param promotion_list the list for promotion you want to delete 
	 */
	private DeletePromotionRequest(Context context, String token ,ArrayList<Promotion> promotion_list) {
		// This constructor does not set the promotion field. When promotion_list is null, the data
		// parameter is left out and only the token is sent.
		super(context);
		params = new RequestParams();
		params.addBodyParameter("token", token);
		if(promotion_list != null){
			ArrayList<Temp> promotionIdList = new ArrayList<Temp>();
			for (Promotion o : promotion_list) {
				promotionIdList.add(new Temp(o));
			}
			// Temp reduces each promotion to its promotion id, so ids 3 and 5 are sent as
			// [{"id":3},{"id":5}].
			params.addBodyParameter("data", new Gson().toJson(promotionIdList));
		}
	}

	/**
	 * DeletePromotionRequest for a single promotion
	 * @param context
	 * @param token the string of token
	 * @param promotion the promotion you want to delete
	 */
	public DeletePromotionRequest(Context context, String token,Promotion promotion) {
		super(context);
		// Stored so onSuccess can check whether this promotion's id heads the list of ids the
		// server failed to delete.
		this.promotion = promotion;
		params = new RequestParams();
		params.addBodyParameter("token", token);
		ArrayList<Temp> promotionIdList = new ArrayList<Temp>();
		promotionIdList.add(new Temp(promotion));
		params.addBodyParameter("data", new Gson().toJson(promotionIdList));
	}

	@Override
	public String getUrl() {
		return Urls.DELETE_PROMOTION_URL;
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
	 * Empty: a failed re-login ends here without any call to the result listener.
	 */
	@Override
	public void failure(String msg) {

	}

	@Override
	public void success(String msg) {
		// Called when the re-login succeeds. The current user's token is read now, and the same
		// object is queued again, so its callbacks run once more.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}

	private Promotion promotion;
	
	@Override
	public void onStart() {
		// Skipped when the dialog is already visible, which is the case on a resend after re-login
		// because that branch leaves the dialog untouched.
		if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(
					getString(R.string.promotion_deleting));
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

					// data.promotionIdList lists the promotions that were not deleted; an empty
					// list means every requested one was removed.
					ArrayList<Integer> failureList = gson.fromJson( job.getAsJsonObject("data").get("promotionIdList"), new TypeToken<ArrayList<Integer>>(){}.getType());
					// With promotion 12 and a reply of [12], the failure text is shown and the
					// method returns. A reply of [] goes to the success text. If the dialog is not
					// showing, the match is ignored and control falls through. In all these cases
					// the listener gets 0 plus the list and has to inspect it itself.
					if(failureList != null && failureList.size() > 0 && failureList.get(0) == promotion.getPromotionId()){
						if (getProgressDialog() != null && getProgressDialog().isShowing()){
							getProgressDialog().setCanceledOnTouchOutside(true);
							getProgressDialog().setMessage(
									getString(R.string.promotion_delete_failure));
							notifyResultListener(0, failureList , null);
							return;
						}
					}

					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								getString(R.string.promotion_delete_success));
					}
					notifyResultListener(0, failureList , null);

				}else{
					// Any other status is reported as -1. getErrorString, given the status and the
					// delete-failure text, runs only while the dialog is visible.
					if (getProgressDialog() != null && getProgressDialog().isShowing()){
						String error = getErrorString(status, R.string.promotion_delete_failure);
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(
								error);
					}
					notifyResultListener(-1, null , null);
				}
			}else{
				// No result is reported here. The login runs with this object as observer, and its
				// success leads to success() and a resend.
				Request<User> login = new UserLoginRequest(getContext(), QXApplication.getCurrentUser());
				login.registerObserver(this);
				RequestManager.add(login);
			}

		} catch (Exception e) {
			// Exceptions from parsing, such as a reply with no status field, are treated like a
			// network error and reported as -1.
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
		// Transport failures dismiss the dialog outright and report -2. Other outcomes only make
		// the dialog cancelable by an outside touch.
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}
	
	/**
	 * The only serialized field is id, which is why the request body holds ids and nothing else
	 * from Promotion.
	 */
	private class Temp{
		int id;
		public Temp(Promotion o){
			id = o.getPromotionId();
		}
	}

}
