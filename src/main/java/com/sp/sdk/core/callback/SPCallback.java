/*
 * Result callback where success gets a code plus typed data and failure gets only a code.
 */
package com.sp.sdk.core.callback;

/** 登录回调 */
public interface SPCallback<T> {
	void onSuccess(int code, T data);

	void onFailure(int code);
}
