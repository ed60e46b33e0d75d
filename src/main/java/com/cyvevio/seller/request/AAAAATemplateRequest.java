/*
 * Skeleton request that posts a token to Urls.LOGIN_URL and reports the outcome through the
 * progress dialog and the ResultListener. While it runs the dialog shows a message and ignores
 * outside touches. When it finishes, the dialog becomes dismissible on outside touch and stays
 * open with the new message. Results are reported as status 0 giving code 0, any other status
 * giving -1, and a network failure giving -2.
 */
package com.cyvevio.seller.request;

import android.content.Context;
import android.util.Log;

import com.cyvevio.seller.R;
import com.cyvevio.seller.manager.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class AAAAATemplateRequest extends Request<Integer> implements Request.RequestListener{

	private static final String TAG = AAAAATemplateRequest.class.getName();
	
	private RequestParams params = new RequestParams();
	
	public AAAAATemplateRequest(Context context, String token) {
		super(context);
		params.addBodyParameter("token", token);
	}

	public String getUrl(){
		return Urls.LOGIN_URL;
	}
	
	public RequestParams getParams(){
		return params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void onStart() {
		// Shows the dialog only if it isn't already up, so a dialog shared by chained requests is
		// reused rather than shown twice.
		if(getProgressDialog() != null && !getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(getString(R.string.hello_world));
			getProgressDialog().show();
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if(DEBUG)Log.i(TAG, TAG+"_onSuccess："+"result "+responseInfo.result);
			Gson gson = new Gson();
			JsonObject jo = gson.fromJson(responseInfo.result, JsonObject.class);
			// Gson's get returns null for a missing "status" member, and getAsInt on that throws a
			// NullPointerException, which the catch below prints.
			int status = jo.get("status").getAsInt();
			if(status==0){
				String json = "";
				ArrayList<Object> data = (gson.fromJson(json,new TypeToken<ArrayList<Object>>(){}.getType()));
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getString(R.string.hello_world));
				}
				notifyResultListener(0, null, null);
			} else {
				// Codes without a mapped message give "", which leaves the dialog text blank.
				String error = getErrorString(status);
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(error);
				}
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(getString(R.string.network_error));
		}
		// -2 marks a transport failure, kept apart from the -1 server-side error.
		notifyResultListener(-2, null, null);
	}
	
	
	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		
	}
}
