// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Carries no status code, unlike the xUtils HttpException.
 */
public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
