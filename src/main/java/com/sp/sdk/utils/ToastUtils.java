/*
 * Shows a Toast with a long or short duration. It must be called on a thread that has a Looper,
 * usually the main thread.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/** Toast提示 */
public class ToastUtils {
	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
