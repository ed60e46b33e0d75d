/*
 * Runs Requests over HTTP while sharing one static cookie store, so session cookies carry across
 * all requests. init must run before add(Request), which uses the single shared HttpUtils. The
 * timeout overload builds a fresh client that uses the same cookie store.
 */
package com.cyvevio.seller.manager;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

import org.apache.http.impl.client.BasicCookieStore;

public class RequestManager {
	
	private static Context context;
	private static HttpUtils http;
	private static BasicCookieStore cookieStore = new BasicCookieStore();
	
	private RequestManager(){}
	
	public static void init(Context c){
		context = c;
		http = new HttpUtils();
		http.configCookieStore(cookieStore);
	}
	
	public static void add(Request request){
		request.execute(http);
	}
	
	public static void add(Request request, int timeout){
		HttpUtils http = new HttpUtils();
		http.configCookieStore(cookieStore);
		http.configTimeout(timeout);
		request.execute(http);
	}
}
