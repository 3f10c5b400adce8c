/*
 * Looks up resource ids by name and type in the app's own package, so SDK resources must be merged
 * into the app. getIdentifier returns 0 when no resource of that name exists.
 */
package com.sp.sdk.utils;

import android.content.Context;

/** 按名称获取资源ID */
public class XResourceUtil {
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
