package com.sp.sdk.core.callback;

/** 退出回调: 1 退出游戏, 404 继续游戏 */
public interface ExitListener {
	void onExit(int code, String msg);
}
