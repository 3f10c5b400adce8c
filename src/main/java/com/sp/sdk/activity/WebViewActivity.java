/*
 * Generic page activity. onCreate takes the pending static listener, builds and configures a
 * WebView, and attaches the subclass's JavaScript object if there is one. It then either loads the
 * url or POSTs post_data to it. A listener set with setWebViewListener is claimed by the next
 * activity created and cleared at once, so it must be set just before that activity starts and
 * serves one page only. Subclasses supply a bridge through getJavascriptInterface and report
 * results through finishWithResult.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/** 打开网页: intent 中的 url(或以 post_data 提交), title_text, Javascript_Interface, load_cache */
public class WebViewActivity extends Activity {
	/**
	 * Static hand-off slot between setWebViewListener and the next onCreate, shared by all
	 * instances.
	 */
	private static WebViewListener sListener;
	protected WebView mWebView;
	private WebViewListener mListener;

	/** 页面结果回调 */
	public interface WebViewListener {
		void onFinish(int code, String msg);
	}

	/** 下一个打开的页面的结果回调 */
	public static void setWebViewListener(WebViewListener listener) {
		sListener = listener;
	}

	/** WebView设置: 允许JS, load_cache时优先使用缓存 */
	public static void setUpWebView(WebView webView, boolean loadCache) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale and goes to the
		// network only when none is cached.
		settings.setCacheMode(loadCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListener = sListener;
		// Cleared so that a later page cannot fire the same listener.
		sListener = null;
		Intent intent = getIntent();
		String title = intent.getStringExtra("title_text");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		mWebView = new WebView(this);
		setUpWebView(mWebView, intent.getBooleanExtra("load_cache", false));
		String jsName = intent.getStringExtra("Javascript_Interface");
		// Called from the base onCreate, so a subclass override runs before the subclass's own
		// onCreate body and must not rely on fields set there.
		Object jsInterface = getJavascriptInterface();
		// The bridge is attached only when both a name and an object exist. A name alone does
		// nothing.
		if (!TextUtils.isEmpty(jsName) && jsInterface != null) {
			mWebView.addJavascriptInterface(jsInterface, jsName);
		}
		setContentView(mWebView);
		String url = intent.getStringExtra("url");
		String postData = intent.getStringExtra("post_data");
		if (postData != null) {
			// Any non-null post_data switches the request to POST, with the string sent as a UTF-8
			// body.
			mWebView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
		} else {
			mWebView.loadUrl(url);
		}
	}

	/** 页面的JS接口对象, 没有时为null */
	protected Object getJavascriptInterface() {
		return null;
	}

	/** 页面给出结果: 回调并关闭页面 */
	protected void finishWithResult(int code, String msg) {
		// Without a listener the page still closes, just without a report.
		if (mListener != null) {
			mListener.onFinish(code, msg);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the activity only when there is
		// none left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
