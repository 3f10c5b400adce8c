/*
 * Web page activity that gives its page a JsBridge and feeds results back to it. Each bridge call
 * parses the page's JSON and hands it to a LoginModel that the bridge creates. The receiver
 * handles action_js_callback_result broadcasts, either by calling a JavaScript function on the
 * page or by making analytics calls. An idCardResult from the page ends the activity through
 * finishWithResult.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** SDK的H5页面: JS接口(spsdk/idcard)调用LoginModel, 结果经 action_js_callback_result 广播回到页面 */
public class SPWebviewActivity extends WebViewActivity {

	private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For type h5_result or h5_result_register, calls the page function named in
			// methodName with resultStr inserted as its argument. For example, methodName
			// loginBack and resultStr {"status":1} run javascript:loginBack({"status":1}).
			// resultStr is inserted as is, so it must already be a valid JavaScript expression.
			// Unknown types are ignored.
			String type = intent.getStringExtra("type");
			if ("h5_result".equals(type) || "h5_result_register".equals(type)) {
				mWebView.loadUrl("javascript:" + intent.getStringExtra("methodName") + "(" + intent.getStringExtra("resultStr") + ")");
			} else if ("tea_agent".equals(type)) {
				// For type tea_agent, sets the analytics user id from the username extra.
				TeaAgent.setUserUniqueID(intent.getStringExtra("username"));
			} else if ("tea_agent_register".equals(type)) {
				// is_success defaults to false when the extra is missing.
				EventUtils.setRegister(intent.getStringExtra("regist_type"), intent.getBooleanExtra("is_success", false));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate has created mWebView, so the WebView already exists when
		// the first broadcast arrives.
		registerReceiver(mResultReceiver, new IntentFilter("action_js_callback_result"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mResultReceiver);
		super.onDestroy();
	}

	@Override
	protected Object getJavascriptInterface() {
		// Called from WebViewActivity.onCreate. An idCardResult from the page closes this
		// activity, passing on the status and msg.
		return new JsBridge(this, this::finishWithResult);
	}

	/** 页面调用的JS接口, 参数为页面的JSON */
	public static class JsBridge {
		private final Activity mActivity;
		/**
		 * Each bridge builds its own LoginModel from the activity it was given.
		 */
		private final LoginModel mLoginModel;
		private final WebViewListener mResultListener;

		/** @param resultListener 实名认证页的结果 */
		public JsBridge(Activity activity, WebViewListener resultListener) {
			mActivity = activity;
			mLoginModel = new LoginModel(activity);
			mResultListener = resultListener;
		}

		/**
		 * Malformed JSON becomes an empty object instead of throwing, so the bridge methods still
		 * reach LoginModel, just with no fields.
		 */
		private static JSONObject json(String json) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				return new JSONObject();
			}
		}

		@JavascriptInterface
		public void login(String json) {
			// A fresh ParamsGenerate is built per call. Through the one-argument constructor it
			// includes the saved session_id when there is one.
			mLoginModel.login(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void register(String json) {
			mLoginModel.register(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void quickRegister(String json) {
			mLoginModel.quickRegister(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void phoneLogin(String json) {
			mLoginModel.phoneLogin(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void getCode(String json) {
			mLoginModel.getCode(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void getCode2(String json) {
			// getCode2 and the account calls below it pass no ParamsGenerate, only the parsed
			// JSON.
			mLoginModel.getCode2(json(json));
		}

		@JavascriptInterface
		public void getPassword(String json) {
			mLoginModel.getPassword(json(json), new ParamsGenerate(mActivity));
		}

		@JavascriptInterface
		public void modifyPassword(String json) {
			mLoginModel.modifyPassword(json(json));
		}

		@JavascriptInterface
		public void bindingPhone(String json) {
			mLoginModel.bindingPhone(json(json));
		}

		@JavascriptInterface
		public void bdIDCard(String json) {
			mLoginModel.bdIDCard(json(json));
		}

		@JavascriptInterface
		public void getAccount(String json) {
			mLoginModel.getAccount(json(json));
		}

		@JavascriptInterface
		public void deleteAccount(String json) {
			mLoginModel.deleteAccount(json(json));
		}

		@JavascriptInterface
		public void logout(String json) {
			mLoginModel.logout(json(json));
		}

		/** 实名认证页的结果 {"status":1,"msg":"..."}: 1 完成登录(注册), 其它为拒绝 */
		@JavascriptInterface
		public void idCardResult(String json) {
			// Parsed on the JavaScript bridge thread, then posted to the UI thread, because the
			// listener dismisses a dialog or finishes an activity. A missing status reads as 0,
			// which counts as a refusal, and a missing msg reads as an empty string.
			final JSONObject result = json(json);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mResultListener.onFinish(result.optInt("status"), result.optString("msg"));
				}
			});
		}
	}
}
