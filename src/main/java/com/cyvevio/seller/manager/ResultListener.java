/*
 * Receives a request's outcome code, typed result, extra value and progress dialog.
 */
package com.cyvevio.seller.manager;

import com.cyvevio.seller.dialog.ProgressDialog;

public interface ResultListener<T> {
	public void onResult(int errorCode, T result, Object extro, ProgressDialog dialog);
}
