/*
 * Stores booleans and strings in one private SharedPreferences file used by all callers. apply
 * updates memory at once and writes to disk in the background, so a read right after a save sees
 * the new value.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences存取 */
public class XPreferenceUtil {
	private static final String PREFERENCE_NAME = "sp_sdk_preference";

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key stored with the other type throws ClassCastException, so each key must keep a
	 * single type.
	 */
	public static boolean getPreference(Context context, String key, boolean def) {
		return getSharedPreferences(context).getBoolean(key, def);
	}

	public static String getPreference(Context context, String key, String def) {
		return getSharedPreferences(context).getString(key, def);
	}

	public static void savePreference(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void savePreference(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).apply();
	}
}
