/*
 * Base class for request callbacks. OkHttp.post shows loadingText as a toast when it is non-empty
 * and calls entityType to decide whether to parse the reply.
 */
package com.sp.sdk.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口回调, 在OkHttp线程中回调; 指定了实体类型T时, 应答文本由Gson解析为T, 否则为null
 */
public abstract class OKHttpCallback<T> {
	final String loadingText;

	public OKHttpCallback() {
		this(null);
	}

	/** @param loadingText 请求时提示的文字 */
	public OKHttpCallback(String loadingText) {
		this.loadingText = loadingText;
	}

	public abstract void onSuccess(String resultStr, T entity);

	public abstract void onFailure(Exception error);

	/**
	 * Reads T from the class's direct generic superclass. For example, new
	 * OKHttpCallback<LoginUserInfo>(){} yields LoginUserInfo, while a raw subclass yields null and
	 * the reply is not parsed.
	 */
	Type entityType() {
		Type type = getClass().getGenericSuperclass();
		return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
	}
}
