/*
 * Sends the tip broadcast and starts WebView activities, filling the extras those pages read:
 * title_text, url, Javascript_Interface, load_cache and, for the POST form, post_data. Every
 * overload ends in startActivity.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;

/** 通用操作: 提示广播与WebView页面 */
public class XCommUtil {
	/** 提示广播, 游戏接收后展示msg */
	public static final String ACTION_TIP = "com.sp.sdk.action.TIP";

	public static void sendBroadcast(Context context, String msg) {
		Intent intent = new Intent(ACTION_TIP);
		intent.putExtra("msg", msg);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** 打开WebView页面, cls为null时使用SPWebviewActivity */
	public static void startWebViewActivity(Context context, String title, String url, String jsName, boolean loadCache, Class<?> cls) {
		Intent intent = new Intent(context, cls == null ? SPWebviewActivity.class : cls);
		intent.putExtra("title_text", title);
		intent.putExtra("url", url);
		intent.putExtra("Javascript_Interface", jsName);
		intent.putExtra("load_cache", loadCache);
		startActivity(context, intent);
	}

	public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
		startWebViewActivity(context, title, url, null, false, cls);
	}

	/** 以POST方式打开页面(支付), postData为提交的内容 */
	public static void startWebViewActivity(Context context, String url, String postData, String jsName, int loadCache, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("url", url);
		intent.putExtra("post_data", postData);
		intent.putExtra("Javascript_Interface", jsName);
		intent.putExtra("load_cache", loadCache == 1);
		startActivity(context, intent);
	}

	/** 打开页面, 页面结果回调给listener */
	public static void startWebViewActivity(Context context, String title, String url, String jsName, Class<?> cls, WebViewActivity.WebViewListener listener) {
		// The listener is registered before the start call, so it is in place before the page can
		// report back.
		WebViewActivity.setWebViewListener(listener);
		startWebViewActivity(context, title, url, jsName, false, cls);
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a non-Activity context, such as the application, needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
