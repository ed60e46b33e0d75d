/*
 * Base for HTTP calls sent through xUtils HttpUtils. A subclass supplies the URL, the body
 * parameters and a RequestListener, and the shared requestCallback routes library events first to
 * that listener and then to any registered RequestObservers. Subclasses turn parsed responses into
 * notifyResultListener calls, which hand a result code, a value and the progress dialog to the
 * ResultListener. Callers set the dialog and result listener, then run the request via execute,
 * usually through RequestManager.add. stop sets a flag that mutes the listener and blocks execute
 * until reset clears it.
 */
package com.cyvevio.seller.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvevio.seller.R;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Map;

public abstract class Request<T>{
	public static final String TAG = Request.class.getName();
	public static boolean DEBUG = true;
	
	private Context context;
	private ProgressDialog dialog;
	private HttpHandler<String> handler;
	/**
	 * True from execute until the callback reports success, failure or cancellation.
	 */
	private boolean isRunning = false;
	/**
	 * Set only by stop while nothing is running; it blocks execute and most listener callbacks
	 * until reset.
	 */
	private boolean isStoped = false;
	/**
	 * Created on first registerObserver, so it stays null when nobody observes.
	 */
	private ArrayList<RequestObserver> observers;
	private ResultListener<T> listener;
	
	public Request(Context c) {
		context = c;
	}
	
	public void setProgressDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}
	
	public ProgressDialog getProgressDialog() {
		return dialog;
	}
	
	public HttpRequest.HttpMethod getMethod(){
		return HttpRequest.HttpMethod.POST;
	}
	
	public abstract String getUrl();
	
	public abstract RequestParams getParams();
	
	public void setResultListener(ResultListener<T> listener) {
		this.listener = listener;
	}
	
	/**
	 * Every map entry becomes one body parameter, in the map's iteration order. The map must not
	 * be null; execute(HttpUtils, Map) checks this before calling.
	 */
	public RequestParams createParams(Map<String, String> params){
		RequestParams p = new RequestParams();
		for(String key : params.keySet()){
			p.addBodyParameter(key, params.get(key));
		}
		if(DEBUG){
			Log.i(TAG, "Request Url:" + getUrl());
			Log.i(TAG, "Request Params:");
			p.printBodyParams();
		}
		return p;
	}
	
	public void execute(HttpUtils http){
		if(!isStoped) {
			isRunning = true;
			debugParams();
			handler = http.send(getMethod(), getUrl(), getParams(), requestCallback);				
		}
	}
	
	/**
	 * A non-null map replaces getParams entirely for this send.
	 */
	public void execute(HttpUtils http, Map<String, String> params){
		if(!isStoped) {
			isRunning = true;
			if(params != null){
				handler = http.send(getMethod(), getUrl(), createParams(params), requestCallback);
			} else {
				debugParams();
				handler = http.send(getMethod(), getUrl(), getParams(), requestCallback);
			}
		}
	}
	
	private void debugParams() {
		// A subclass may return null params, in which case nothing is logged.
		if(DEBUG && getParams() != null){
			Log.i("Request", "Request Url:" + getUrl());
			Log.i("Request", "Request Params:");
			getParams().printBodyParams();
		}
	}
	
	public void registerObserver(RequestObserver observer){
		if(observers == null)observers = new ArrayList<RequestObserver>();
		observers.add(observer);
	}
	
	/**
	 * The current dialog is passed along so the result listener can close or update it.
	 */
	protected void notifyResultListener(int errorCode, T result, Object extra){
		if(listener != null)listener.onResult(errorCode, result, extra, getProgressDialog());
	}
	/**
	 * Maps server status codes 1 to 6 and 11 to 15 to string resources; any other code, or a
	 * missing context, yields "", e.g. 7 gives "".
	 */
	protected String getErrorString(int code){
		String error = "";
		if(context == null){
			return error;
		}else{
			switch(code){
				case 1 : error = context.getString(R.string.error_1);; break;
				case 2 : error = context.getString(R.string.error_2);; break;
				case 3 : error = context.getString(R.string.error_3);; break;
				case 4 : error = context.getString(R.string.error_4);; break;
				case 5 : error = context.getString(R.string.error_5);; break;
				case 6 : error = context.getString(R.string.error_6);; break;
				case 11 : error = context.getString(R.string.error_11);; break;
				case 12 : error = context.getString(R.string.error_12);; break;
				case 13 : error = context.getString(R.string.error_13);; break;
				case 14 : error = context.getString(R.string.error_14);; break;
				case 15 : error = context.getString(R.string.error_15);; break;
			}
		}
		return error;
	}
	/**
	 * Falls back to the defaultValue resource when no message matches; with no context the result
	 * is null rather than "".
	 */
	protected String getErrorString(int errorCode, int defaultValue){
		String error = getErrorString(errorCode);
		if(TextUtils.isEmpty(error)){
			if(context != null){
				error = context.getString(defaultValue);
			} else {
				error = null;
			}
		}
		return error;
	}
	protected String getString(int resId){
		return context != null ? context.getString(resId) : "";
	}
	
	/**
	 * While running it cancels the in-flight handler and leaves the stop flag clear; otherwise it
	 * only sets the flag so the next execute does nothing.
	 */
	public void stop(){
		if(isRunning){
			handler.cancel();
		} else {
			isStoped = true;
		}
	}
	
	public void reset(){
		isRunning = false;
		isStoped = false;
	}
	
	/**
	 * One callback per Request, shared by both execute overloads; it also holds the user tag.
	 */
	RequestCallBack<String> requestCallback = new RequestCallBack<String>() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if(DEBUG)Log.i(TAG, "Request onLoading");
			if(isStoped)return;
			if(getListener() != null)getListener().onLoading(total, current, isUploading);
		}

		@Override
		public void onStart() {
			if(DEBUG)Log.i(TAG, "Request onStart");
			if(isStoped)return;
			if(getListener() != null)getListener().onStart();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(DEBUG)Log.i(TAG, "Request onSuccess");
			// Cleared before the listener runs, so a stop() called from the listener sets the stop
			// flag instead of cancelling a finished handler.
			isRunning = false;
			if(!isStoped && getListener() != null){
				// A body not wrapped in braces is replaced with a fixed JSON error object before
				// the listener parses it, e.g. an HTML error page. Observers still receive the raw
				// body when the listener is skipped.
				if(!(responseInfo.result.startsWith("{") && responseInfo.result.endsWith("}"))){
					responseInfo.result = "{INFO:\"networkError\",STATUS:false}";
				}
				getListener().onSuccess(responseInfo);
			}
			// Observers hear after the listener, so a request waiting on this login reads the user it stored.
			notifySuccess(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			if(DEBUG)Log.i(TAG, "Request onFailure");
			isRunning = false;
			// Observers hear of failure even after stop; only the listener is muted.
			notifyFailure(arg1);
			if(isStoped)return;
			if(getListener() != null)getListener().onFailure(arg0, arg1);
		}

        @Override
        public void onCancelled()  {
        	if(DEBUG)Log.i(TAG, "Request onStopped");
        	isRunning = false;
        	// Observers receive the literal message "stopped" on cancellation.
        	notifyFailure("stopped");
        	if(isStoped)return;
			if(getListener() != null)getListener().onCancelled();
        }

	};
	
	public Context getContext(){
		return context;
	}
	
	
	protected void notifySuccess(String msg){
		if(observers != null){
			for(RequestObserver o : observers){
				o.success(msg);
			}
		}
	}
	
	protected void notifyFailure(String msg){
		if(observers != null){
			for(RequestObserver o : observers){
				o.failure(msg);
			}
		}
	}
	
	public abstract RequestListener getListener();
	
	public static interface RequestObserver{
		public void success(String msg);
		public void failure(String msg);
	}
	
	public static interface RequestListener{
		public void onStart();
		
		public void onSuccess(ResponseInfo<String> responseInfo);
		
		public void onFailure(HttpException error, String msg);
		
		public void onLoading(long total, long current, boolean isUploading);

        public void onCancelled();
	}
	
	/**
	 * No-op observer, so a caller can override just the callback it needs.
	 */
	public static class SimpleRequestObserver implements RequestObserver{

		@Override
		public void success(String msg) {
			
		}

		@Override
		public void failure(String msg) {
			
		}

	}
	
	public Object getUserTag(){
		return requestCallback.getUserTag();
	}
	
	public void setUserTag(Object userTag){
		requestCallback.setUserTag(userTag);
	}
}
