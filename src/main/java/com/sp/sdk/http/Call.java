package com.sp.sdk.http;

/** 一次请求 */
public class Call {
	final okhttp3.Call call;

	Call(okhttp3.Call call) {
		this.call = call;
	}
}
