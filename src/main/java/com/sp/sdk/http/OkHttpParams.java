/*
 * Form fields kept in insertion order, which OkHttp.post copies into the body. Putting a key again
 * replaces its value.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** 表单请求参数 */
public class OkHttpParams {
	final Map<String, String> params = new LinkedHashMap<>();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
