package com.sp.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SPWebviewActivity.JsBridge;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Starts the server stand-in and, on launch(), the example game, as a player's device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final SdkServer server = SdkServer.start();
	protected MasterAPI api = MasterAPI.getInstance();
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;
	/** the WebView of the page that openPage opened */
	protected WebView webView;
	/** what the login callback got: "success username" or "failure code" */
	protected volatile String loginResult;
	protected final SPCallback<LoginResponse> loginCallback = new SPCallback<LoginResponse>() {
		@Override
		public void onSuccess(int code, LoginResponse data) {
			loginResult = code + " " + data.getUsername();
		}

		@Override
		public void onFailure(int code) {
			loginResult = "failure " + code;
		}
	};

	@Before
	public void resetState() {
		server.reset();
		api.logout();
		api.mIsIdcardVerify = 0;
		TeaAgent.config = null;
		TeaAgent.userUniqueID = null;
		EventUtils.lastPurchase = null;
		EventUtils.lastRegister = null;
		new File(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json").delete();
	}

	/** Gives the device an IMEI that the SDK can read. */
	protected void deviceImei(String imei) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	/** Lets the system WebView pass the SDK's H5 check. */
	protected void installWebView() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.webview";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Starts the example game, which initialises the SDK, and waits for init's server calls. */
	protected GameActivity launch() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		waitFor(() -> server.lastRequest("sdk.config") != null && server.lastRequest("sdk.filter_switch") != null);
		sleepIdle(200);
		return game;
	}

	/** Opens the native login dialog (nativeStatus 1) from the game. */
	protected Dialog nativeLogin() {
		launch();
		api.nativeStatus = 1;
		game.login(loginCallback);
		idle();
		return api.getLoginDialog();
	}

	/** Logs in through the native dialog's own fields and button. */
	protected Dialog loginNative(String username, String password) {
		Dialog dialog = nativeLogin();
		type(dialog, "et_login_username", username);
		type(dialog, "et_login_password", password);
		click(dialog, "btn_login_login");
		waitFor(() -> loginResult != null);
		return dialog;
	}

	/** A channel's login checked by the server (verificationLogin), as the game does after its channel SDK's login. */
	protected LoginResult channelLogin(String uid) {
		AtomicReference<LoginResult> result = new AtomicReference<>();
		api.verificationLogin(new CPParams("qq", json("uid", uid, "token", "channel-token")), result::set);
		waitFor(() -> result.get() != null);
		return result.get();
	}

	protected static JSONObject json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return object;
	}

	/** Opens the page that the SDK started (its intent) and gives its bridge under jsName. */
	protected JsBridge openPage(Intent intent, String jsName) {
		SPWebviewActivity page = Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
		webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return (JsBridge) shadowOf(webView).getJavascriptInterface(jsName);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleepIdle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** Runs the main looper until the condition holds (server answers come on OkHttp's threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			sleepIdle(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(Dialog dialog, String id) {
		return (T) dialog.findViewById(XResourceUtil.getId(app, id));
	}

	protected void click(Dialog dialog, String id) {
		view(dialog, id).performClick();
		idle();
	}

	protected void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The resultStr of the latest answer to a page ("action_js_callback_result"), or null. */
	protected String jsResult() {
		String result = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("action_js_callback_result".equals(intent.getAction()) && intent.hasExtra("resultStr")) {
				result = intent.getStringExtra("resultStr");
			}
		}
		return result;
	}

	/** The latest tip broadcast's msg, or null. */
	protected String tip() {
		String msg = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.sp.sdk.action.TIP".equals(intent.getAction())) {
				msg = intent.getStringExtra("msg");
			}
		}
		return msg;
	}
}
