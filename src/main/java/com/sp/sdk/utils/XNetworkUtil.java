/*
 * Classifies the active network from ConnectivityManager, either as a name or as a numeric code.
 * Only Wi-Fi and mobile are told apart; any other connected type, such as Ethernet, counts as no
 * network.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/** 网络类型 */
public class XNetworkUtil {
	/** 返回"WIFI", "MOBILE"或"NONE" */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE";
		}
		return "NONE";
	}

	/** 0: 无网络 1: WIFI 2: wap移动网络 3: 其他移动网络 */
	@SuppressWarnings("deprecation")
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String apn = info.getExtraInfo();
			// The APN name from getExtraInfo chooses between the two mobile codes: any name
			// containing "wap", in any case, gives 2, and a null or other name gives 3.
			if (apn != null && apn.toLowerCase(Locale.US).contains("wap")) {
				return 2;
			}
			return 3;
		}
		return 0;
	}
}
