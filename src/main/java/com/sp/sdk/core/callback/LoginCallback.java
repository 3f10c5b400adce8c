/*
 * Single-method callback that receives a channel login check as a LoginResult.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

/** 渠道登录校验回调 */
public interface LoginCallback {
	void onResult(LoginResult result);
}
