package com.sp.sdk.http;

import java.io.IOException;

/** 原始应答回调(如下载文件), 在OkHttp线程中回调 */
public interface Callback {
	void onFailure(Call call, IOException e);

	void onResponse(Call call, Response response);
}
