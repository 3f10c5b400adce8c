package com.sp.sdk.http;

import okhttp3.ResponseBody;

/** 请求的应答 */
public class Response {
	private final okhttp3.Response mResponse;

	Response(okhttp3.Response response) {
		mResponse = response;
	}

	public ResponseBody body() {
		return mResponse.body();
	}
}
