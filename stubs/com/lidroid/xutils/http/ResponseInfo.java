// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: an HTTP answer as the requests read it.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;
	public final int statusCode;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
