/*
 * Uploads a new dish, with name, price, heat flag, description and an image file, to
 * Urls.CREATE_DISH_URL. It reports the outcome through the progress dialog and the ResultListener.
 * Server statuses 1, 13 and 15 start a UserLoginRequest that observes back into this object; when
 * that login succeeds, success adds the current user's token and sends the same upload again. A
 * failed login is ignored, leaving no result reported. Otherwise status 0 reports 0, any other
 * status or an unparsable reply reports -1, and a network failure reports -2.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.manager.Request;
import com.cyvevio.seller.manager.RequestManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public class AddDishRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver{

	private static final String TAG = AddDishRequest.class.getName();
	
	private RequestParams params = new RequestParams();
	
	/**
	 * dish must not be null, because its getters run while the parameters are built.
	 */
	public AddDishRequest(Context context, String token, Dish dish, File dishImg) {
		super(context);
		params.addBodyParameter("token", token);
		params.addBodyParameter("dish_name", dish.getDishName());
		// Price and heat flag are sent as String.valueOf text of whatever the getters return.
		params.addBodyParameter("price", String.valueOf(dish.getPrice()));
		params.addBodyParameter("is_heat", String.valueOf(dish.getIsHeat()));
		params.addBodyParameter("description", dish.getDescription());
		// The image goes in as a File body parameter, next to the text fields.
		params.addBodyParameter("img_addr", dishImg);
		
	}

	public String getUrl(){
		return Urls.CREATE_DISH_URL;
	}
	
	public RequestParams getParams(){
		return params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void failure(String msg) {
	}

	@Override
	public void success(String msg) {
		// Adds the current user's token from QXApplication, then runs this same object again; its
		// existing parameters, including the image, are sent as they are.
		params.addBodyParameter("token", QXApplication.getCurrentUser().getToken());
		RequestManager.add(this);
	}
	
	@Override
	public void onStart() {
		if(getProgressDialog() != null && !getProgressDialog().isShowing()){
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
			if(DEBUG)Log.i(TAG, TAG+"_onSuccess："+"result "+responseInfo.result);
			Gson gson = new Gson();
			JsonObject jo = gson.fromJson(responseInfo.result, JsonObject.class);
			int status = jo.get("status").getAsInt();
			// These statuses start a re-login instead of producing an error result; the dialog
			// keeps its submitting message until the retry finishes.
			if(status==1||status==13||status==15){//重新登录
				Request<User> request = new UserLoginRequest(getContext(), QXApplication.getCurrentUser());
				request.registerObserver(this);
				RequestManager.add(request);
			}else if(status==0){
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.commit_success));
				}
				notifyResultListener(0, null, null);
			}else {
				// Unmapped codes give "", which leaves the dialog text blank.
				String error = getErrorString(status);
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(error);
				}
				notifyResultListener(-1, null, null);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading the reply, such as a missing "status", is shown as a
			// network error but reported as -1.
			if(getProgressDialog() != null && getProgressDialog().isShowing()){
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(getString(R.string.network_error));
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
			// A transport failure closes the dialog after setting its text, unlike the other
			// outcomes, which leave it open.
			getProgressDialog().dismiss();
		}
		notifyResultListener(-2, null, null);
	}
}
