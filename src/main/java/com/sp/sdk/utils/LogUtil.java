/*
 * Wraps android.util.Log: info messages are dropped unless isDebug is set, while error messages
 * always go out.
 */
package com.sp.sdk.utils;

import android.util.Log;

/** 日志工具 */
public class LogUtil {
	/** 是否输出调试日志 */
	public static boolean isDebug = false;

	/** 调试日志, 仅isDebug时输出 */
	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	/** 错误日志, 总是输出 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
