/*
 * Reads the app's own manifest meta-data and its versionCode from PackageManager, returning null
 * or 0 instead of throwing.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** 读取清单配置与版本号 */
public class SDKManagerUtils {
	/** 读取application下的meta-data, 不存在返回null */
	@SuppressWarnings("deprecation")
	public static String getMetaValues(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			Object value = ai.metaData.get(key);
			// meta-data values can be numbers or booleans, so String.valueOf turns them into text;
			// an integer 1001 becomes "1001".
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	/** 当前应用的versionCode, 出错返回0 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
