// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: an HTTP answer as the requests read it.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
