/*
 * Singleton HTTP client for form posts and plain gets, with a 10 s connect and 20 s read timeout
 * and one static cookie list shared by every request. post turns OkHttpParams into a form body,
 * may show a toast, and enqueues the call. The reply is checked, optionally decrypted from [iv,
 * ciphertext] with the ParamsGenerate key, parsed by Gson into the callback's entity type, and
 * delivered on OkHttp's thread. cleanCookie empties the shared list.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/** 网络请求: 服务器应答为[iv, 密文] */
public class OkHttp {
	/**
	 * Static, so cookies are shared across the whole process. Every access locks on the list
	 * because OkHttp calls the jar from its worker threads.
	 */
	private static final List<Cookie> COOKIES = new ArrayList<>();
	private static OkHttp sInstance;
	private final OkHttpClient mClient;
	private Context mContext;

	private OkHttp() {
		mClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cookieJar(new CookieJar() {
					@Override
					public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
						synchronized (COOKIES) {
							for (Cookie cookie : cookies) {
								// A new cookie replaces any stored one with the same name and
								// domain. For example, a fresh session cookie overwrites the old
								// one. Path is not part of the match.
								COOKIES.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()));
								COOKIES.add(cookie);
							}
						}
					}

					@Override
					public List<Cookie> loadForRequest(HttpUrl url) {
						List<Cookie> result = new ArrayList<>();
						synchronized (COOKIES) {
							for (Cookie cookie : COOKIES) {
								// Only cookies whose domain, path and secure flag match the url
								// are sent.
								if (cookie.matches(url)) {
									result.add(cookie);
								}
							}
						}
						return result;
					}
				})
				.build();
	}

	public static synchronized OkHttp getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OkHttp();
		}
		// The context is replaced on every call, so the loading toast uses whichever context asked
		// last.
		sInstance.mContext = context;
		return sInstance;
	}

	/** 清除Cookie(登录会话) */
	public static void cleanCookie() {
		synchronized (COOKIES) {
			COOKIES.clear();
		}
	}

	/** 提交表单, 应答原样交给回调 */
	public void post(String url, OkHttpParams params, OKHttpCallback callback) {
		post(url, params, false, callback);
	}

	/**
	 * 提交表单
	 *
	 * @param decrypt 是否解密应答[iv, 密文]后交给回调
	 */
	public void post(String url, OkHttpParams params, final boolean decrypt, final OKHttpCallback callback) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.params.entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		// A null or empty loadingText shows no toast.
		if (!TextUtils.isEmpty(callback.loadingText)) {
			ToastUtils.toastShort(mContext, callback.loadingText);
		}
		mClient.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				Object entity;
				String text;
				try {
					// Non-2xx replies go to onFailure. For example, status 500 gives an
					// IOException carrying 500.
					if (!response.isSuccessful()) {
						throw new IOException("服务器错误: " + response.code());
					}
					text = response.body().string();
					if (decrypt) {
						// The reply must be a JSON array with the IV at index 0 and the ciphertext
						// at index 1, the same order ParamsGenerate writes.
						JSONArray array = new JSONArray(text);
						text = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), array.getString(1), array.getString(0));
					}
					Type type = callback.entityType();
					// With no entity type, the callback gets the text and a null entity.
					entity = type == null ? null : new Gson().fromJson(text, type);
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				} finally {
					// Closes the response on both the success and failure paths. The body has
					// already been read into text, so text stays usable after closing.
					response.close();
				}
				// Runs outside the try, so an exception thrown by onSuccess is not turned into an
				// onFailure call.
				callback.onSuccess(text, entity);
			}
		});
	}

	/** GET请求, 如下载文件 */
	public void get(String url, final Callback callback) {
		// The caller's Callback gets the raw Response, with no decryption or parsing, and must
		// close it itself.
		mClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}
}
