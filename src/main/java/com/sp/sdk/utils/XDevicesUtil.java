/*
 * Gives separate emulator hints: a missing light sensor, Build strings, and an intel or amd CPU in
 * /proc/cpuinfo. It also returns the current process name and the IMEI. Each check stands alone
 * and returns a boolean, and none of them combines the others.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** 模拟器检测与进程信息 */
public class XDevicesUtil {
	/** 没有光线传感器(模拟器特征) */
	public static boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A missing SensorManager counts the same as a missing light sensor.
		return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
	}

	/** Build信息是否为模拟器 */
	public static boolean isFeatures() {
		// String.valueOf turns a null field into "null", so the checks below never meet null.
		String[] values = {String.valueOf(Build.FINGERPRINT), String.valueOf(Build.MODEL),
				String.valueOf(Build.MANUFACTURER), String.valueOf(Build.PRODUCT), String.valueOf(Build.HARDWARE)};
		String[] keys = {"google_sdk", "Emulator", "Android SDK built for x86", "Genymotion", "goldfish", "ranchu", "sdk_gphone"};
		for (String value : values) {
			// One matching field is enough. For example, a MODEL of "Android SDK built for x86"
			// matches a key, and a FINGERPRINT starting with "generic" matches at once.
			if (value.startsWith("generic") || value.startsWith("unknown")) {
				return true;
			}
			for (String key : keys) {
				if (value.contains(key)) {
					return true;
				}
			}
		}
		return false;
	}

	/** CPU为intel或amd(模拟器特征), 读取失败返回false */
	public static boolean checkIsNotRealPhone() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			// Lowercased so that "Intel", "AMD" and "GenuineIntel" all match.
			String cpuInfo = sb.toString().toLowerCase(Locale.US);
			return cpuInfo.contains("intel") || cpuInfo.contains("amd");
		} catch (IOException e) {
			return false;
		}
	}

	/** 当前进程名, 未知返回null */
	public static String getAppProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From Android P the name comes straight from Application. Earlier releases search the
			// running processes for this pid, and return null when it is not listed.
			return Application.getProcessName();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static String getIMEI(Context context) {
		return XDeviceManager.getInstance().getImei(context);
	}
}
