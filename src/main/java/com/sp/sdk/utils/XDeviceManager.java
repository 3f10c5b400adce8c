/*
 * Reads device and package facts: the IMEI through one shared instance, and the installed state
 * and versions of packages through static methods. Lookups that fail return defaults instead of
 * throwing.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sp.sdk.entity.InstallAppInfo;

/** 设备与应用信息 */
public class XDeviceManager {
	private static final XDeviceManager INSTANCE = new XDeviceManager();

	private XDeviceManager() {
	}

	public static XDeviceManager getInstance() {
		return INSTANCE;
	}

	public String getImei(Context context) {
		return getImei(context, "");
	}

	/** 获取IMEI, 获取不到或无权限时返回def */
	@SuppressWarnings("deprecation")
	public String getImei(Context context, String def) {
		try {
			// A null or empty answer returns def, just like the exception path.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// 新版系统会拒绝访问(SecurityException)
			return TextUtils.isEmpty(imei) ? def : imei;
		} catch (Exception e) {
			return def;
		}
	}

	/** 查询应用是否安装及其版本号 */
	@SuppressWarnings("deprecation")
	public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// From Android P the long code also carries the major version; earlier releases only
			// have the int field.
			long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
			return new InstallAppInfo(true, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed reports false with version 0.
			return new InstallAppInfo(false, 0);
		}
	}

	/** 当前应用的版本名 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
