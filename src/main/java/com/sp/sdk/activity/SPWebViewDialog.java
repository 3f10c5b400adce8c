/*
 * Dialog that shows a page in a WebView set up the same way as WebViewActivity, reading url,
 * Javascript_Interface and load_cache from the bundle. The page gets a JsBridge under the given
 * name. When the bridge reports idCardResult, the dialog dismisses itself whatever the status.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/** 以对话框加载H5页面(预加载登录页): bundle 中的 url, Javascript_Interface, load_cache */
public class SPWebViewDialog extends Dialog {

	public SPWebViewDialog(Activity activity, Bundle bundle) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		WebViewActivity.setUpWebView(webView, bundle.getBoolean("load_cache"));
		webView.addJavascriptInterface(new SPWebviewActivity.JsBridge(activity, new WebViewActivity.WebViewListener() {
			@Override
			public void onFinish(int code, String msg) {
				dismiss();
			}
		}), bundle.getString("Javascript_Interface"));
		setContentView(webView);
		// The bridge is added before loadUrl, so the page can call it as soon as it loads.
		webView.loadUrl(bundle.getString("url"));
	}
}
