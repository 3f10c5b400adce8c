/*
 * Tests the game-facing SDK API end to end on Robolectric. Each test launches the example game,
 * drives it through MainSDK, MasterAPI and the controller against the test server object, and
 * checks preferences, started intents, dialogs, toasts, tips and recorded requests. Replies arrive
 * asynchronously, so checks wait with waitFor, idle or sleepIdle from the base class.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebViewDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game-facing API, started through the example game. */
public class GameApiTest extends SdkTestCase {
	/**
	 * Login-system cache file for game id 1001 under the SDK directory; one test writes it to seed
	 * the cached status.
	 */
	private static final String LOGIN_SYS = FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json";

	/**
	 * Checks that init loads the game config and the SDK base config from assets, and passes
	 * TeaAgent the game id as aid along with the channel name.
	 */
	@Test
	public void initReadsBothAssetsAndStartsTeaAgentForJrttChannels() {
		launch();
		assertEquals("1001", MainSDK.getGameConfig().get("game_id"));
		assertEquals("QQ", MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN"));
		assertEquals(1001, TeaAgent.config.aid);
		assertEquals("example", TeaAgent.config.channel);
	}

	@Test
	public void initThrowsTheCodesMessageWhenAnAssetIsMissing() throws Exception {
		// An AssetManager built by reflection has no asset paths, so every open fails and init
		// must throw with the missing file named.
		AssetManager empty = AssetManager.class.getDeclaredConstructor().newInstance();
		Context noAssets = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return empty;
			}
		};
		RuntimeException e = assertThrows(RuntimeException.class, () -> MainSDK.init(noAssets, null, false));
		assertTrue(e.getMessage().contains("'plugin_config.properties'未找到"));
	}

	@Test
	public void initReadsServerConfigPreloadsLoginPageAndActivatesOnce() {
		// The config and obtained status set here come back below as buoy 1, obtainedStatus 1 and
		// login system 2.
		server.setConfig("1", "1", "2", "");
		server.setObtainedStatus("1");
		launch();
		// data_active is set once activation has run, so waiting on it orders the checks after the
		// reply.
		waitFor(() -> XPreferenceUtil.getPreference(game, "data_active", false));
		assertEquals(1, api.buoy);
		assertEquals(1, api.obtainedStatus);
		assertEquals(2, api.mLoginSys);
		// The login-system reply is cached to disk, and the H5 login page is preloaded in a
		// dialog.
		assertTrue(FileManagerUtils.readFile(LOGIN_SYS).contains("\"status\":2"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof SPWebViewDialog);
		server.reset();
		// A second launch, with the flag already stored, must not send device.active again.
		launch();
		assertNull(server.lastRequest("device.active"));
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are captured here instead of failing elsewhere. The
		// handler is restored in finally so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try {
			server.reset();
			// A reply with every config value null must be handled without a crash.
			server.setConfig(null, null, null, null);
			launch();
			sleepIdle(300);
			assertNull("a reply without config crashes nothing", crash.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * nativeStatus decides the login form: 0 opens the H5 page with the spsdk JavaScript
	 * interface, and 1 shows the native dialog.
	 */
	@Test
	public void loginOpensTheH5PageOrTheNativeDialog() {
		installWebView();
		server.setConfig("0", "0", "0", "");
		launch();
		waitFor(() -> api.getNativeStatus() == 0);
		game.login(loginCallback);
		Intent page = nextStarted();
		assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Constant.LOGIN_H5, page.getStringExtra("url"));
		assertEquals("spsdk", page.getStringExtra("Javascript_Interface"));
		api.nativeStatus = 1;
		XPreferenceUtil.savePreference(game, "autologin", true);
		game.login(loginCallback);
		assertTrue(api.getLoginDialog().isShowing());
		assertFalse("no stored account: no auto-login", XPreferenceUtil.getPreference(game, "autologin", true));
	}

	/**
	 * An active stored account plus the autologin preference logs in with no UI; the callback
	 * reports status 1 and the username.
	 */
	@Test
	public void loginLogsInByItselfWithTheStoredAccount() {
		server.addAccount("player01", "secret1");
		launch();
		com.sp.sdk.utils.CommonUtil.saveLoginAccount(game, "player01", "secret1", "cslogin");
		XPreferenceUtil.savePreference(game, "autologin", true);
		api.nativeStatus = 1;
		game.login(loginCallback);
		idle();
		waitFor(() -> loginResult != null);
		assertEquals("1 player01", loginResult);
	}

	/**
	 * After logout the username is empty, and a password change is answered with status 7 while
	 * the server's password stays unchanged.
	 */
	@Test
	public void logoutClearsTheUserAndTheServerSession() {
		server.addAccount("player01", "secret1");
		loginNative("player01", "secret1");
		assertEquals("player01", api.getUsername());
		com.sp.sdk.core.MainController.getInstance().logout();
		assertEquals("", api.getUsername());
		new com.sp.sdk.logic.LoginModel(game).modifyPassword(json("method_name", "m", "old_password", "secret1", "password", "secret2"));
		waitFor(() -> jsResult() != null);
		assertTrue(jsResult().contains("\"status\":7"));
		assertEquals("secret1", server.passwordOf("player01"));
	}

	/**
	 * TeaAgent follows the resumed activity. With the pay flag set, resume reports a purchase
	 * event: "false 6" before the server marks the order paid and "true 6" after.
	 */
	@Test
	public void resumeFollowsTeaAgentAndReportsTheThirdPartyPayStatus() {
		launch();
		assertSame(game, TeaAgent.resumedActivity);
		controller.pause();
		assertNull(TeaAgent.resumedActivity);
		PayOrder order = channelPay();
		api.setIsPay(true);
		controller.resume();
		waitFor(() -> EventUtils.lastPurchase != null);
		assertEquals("false 6", EventUtils.lastPurchase);
		server.markPaid(order.getOrderid());
		api.setIsPay(true);
		controller.pause().resume();
		waitFor(() -> "true 6".equals(EventUtils.lastPurchase));
	}

	/**
	 * enterGame sends game.enter with role and level and records the server. A data type 3 update
	 * sends nothing and keeps server s1.
	 */
	@Test
	public void setGameDataReportsRolesForDataTypes1And2() {
		launch();
		game.enterGame("s1", "hero", "10");
		waitFor(() -> server.lastRequest("game.enter") != null);
		assertEquals("hero", server.lastRequest("game.enter").optString("role"));
		assertEquals("10", server.lastRequest("game.enter").optString("role_level"));
		assertEquals("s1", api.getGameParams().get_server());
		com.sp.sdk.entity.GameData levelUp = new com.sp.sdk.entity.GameData();
		levelUp.setDataType(3);
		levelUp.setServerid("s2");
		server.reset();
		api.setGameData(levelUp);
		// An absence cannot be waited for, so the test idles for a fixed time before checking that
		// no request arrived.
		sleepIdle(300);
		assertNull(server.lastRequest("game.enter"));
		assertEquals("s1", api.getGameParams().get_server());
	}

	/**
	 * The third-party pay path tips error 1001 without game data and 1003 without a user.
	 * Otherwise it opens the pay page with a POST to pay.submit.
	 */
	@Test
	public void thirdPayTipsErrorsOrPostsThePayPage() {
		launch();
		api.setGameData(null);
		game.pay("6", "ext");
		assertTrue(tip().contains("1001"));
		game.enterGame("s1", "hero", "10");
		game.pay("6", "ext");
		assertTrue(tip().contains("1003"));
		api.setUsername("player01");
		game.pay("6", "ext");
		Intent page = nextStarted();
		assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Constant.BASE_URL + "?method=pay.submit", page.getStringExtra("url"));
		assertTrue(page.getStringExtra("post_data").contains("pay.submit"));
	}

	/**
	 * The exit dialog hides its cancel button. Its other button answers the listener with 404 and
	 * closes the dialog. Confirming game.exit finishes the activity.
	 */
	@Test
	public void exitAsksAndAnswersTheListener() {
		launch();
		AtomicInteger code = new AtomicInteger();
		api.exit((c, msg) -> code.set(c));
		MainDialog dialog = (MainDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, view(dialog, "btn_main_cancel").getVisibility());
		click(dialog, "btn_main_other");
		assertEquals(404, code.get());
		assertFalse(dialog.isShowing());
		game.exit();
		click(ShadowDialog.getLatestDialog(), "btn_main_confirm");
		assertTrue(game.isFinishing());
	}

	/**
	 * A notice appears as a window bar after its delay. Its link carries the stored session id as
	 * session_id, and closing the bar hides the link.
	 */
	@Test
	public void scrollTextShowsAfterItsTimeAndLinksWithTheSession() {
		launch();
		XPreferenceUtil.savePreference(game, "sessionId", "sid1");
		api.showScrollText(new Notice(1, "公告", server.url("/h5/login.html"), 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View bar = lastWindow();
		View link = bar.findViewById(com.sp.sdk.utils.XResourceUtil.getId(game, "goto_webview"));
		link.performClick();
		assertEquals(server.url("/h5/login.html") + "?session_id=sid1", nextStarted().getStringExtra("url"));
		bar.findViewById(com.sp.sdk.utils.XResourceUtil.getId(game, "close_marquee")).performClick();
		assertEquals(View.GONE, link.getVisibility());
		// The second notice's link stays visible while the text scrolls and is hidden once the
		// last circle ends, checked after idling five minutes.
		api.showScrollText(new Notice(0, "公告", "", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View ending = lastWindow().findViewById(com.sp.sdk.utils.XResourceUtil.getId(game, "goto_webview"));
		assertEquals(View.VISIBLE, ending.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("hidden when its last circle ends", View.GONE, ending.getVisibility());
	}

	/**
	 * The newest view added to the window manager, as recorded by Robolectric's shadow.
	 */
	private View lastWindow() {
		WindowManager manager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * A channel login checked by the server sets username qq_42 and saves the token. An empty user
	 * id is refused with 404 and a tip carrying error code 9.
	 */
	@Test
	public void verificationLoginChecksTheChannelLoginWithTheServer() {
		launch();
		LoginResult result = channelLogin("42");
		assertEquals(1, result.getStatus());
		assertEquals("qq_42", api.getUsername());
		assertEquals(result.getToken(), XPreferenceUtil.getPreference(game, "token", ""));
		LoginResult refused = channelLogin("");
		assertEquals(404, refused.getStatus());
		assertTrue(tip().contains("[错误码: 9]"));
	}

	/**
	 * With the pay switch off, reqPayOrder returns a channel order with status 7, money "6.0" and
	 * an id starting with SP.
	 */
	@Test
	public void reqPayOrderGetsAChannelOrderWhenThePaySwitchIsOff() {
		launch();
		PayOrder order = channelPay();
		assertEquals(7, order.getStatus());
		assertEquals("6.0", order.getMoney());
		assertTrue(order.getOrderid().startsWith("SP"));
	}

	/**
	 * With the pay switch on, payStatus becomes 1 and the pay page opens with POST data; the order
	 * callback must not run.
	 */
	@Test
	public void reqPayOrderOpensThePayPageWhenThePaySwitchIsOn() {
		launch();
		channelLogin("42");
		game.enterGame("s1", "hero", "10");
		server.setPayOpen(true);
		api.reqPayOrder("6", "ext", "p1", "gem", order -> org.junit.Assert.fail());
		waitFor(() -> com.sp.sdk.core.MasterAPI.payStatus == 1);
		assertTrue(nextStarted().getStringExtra("post_data").contains("pay.submit"));
	}

	/**
	 * Without a login the toast carries 1004; logged in but without game data, it carries 1001.
	 */
	@Test
	public void reqPayOrderToastsWhatIsMissing() {
		launch();
		api.reqPayOrder("6", "ext", "p1", "gem", order -> org.junit.Assert.fail());
		assertTrue(toast().contains("1004"));
		channelLogin("42");
		api.reqPayOrder("6", "ext", "p1", "gem", order -> org.junit.Assert.fail());
		assertTrue(toast().contains("1001"));
	}

	@Test
	public void reqPayOrderAnswersTheGameWhenTheServerCannotBeReached() {
		launch();
		channelLogin("42");
		game.enterGame("s1", "hero", "10");
		// Port 1 on loopback normally refuses connections, so the request fails quickly.
		Constant.BASE_URL = "http://127.0.0.1:1/api";
		AtomicReference<PayOrder> order = new AtomicReference<>();
		api.reqPayOrder("6", "ext", "p1", "gem", order::set);
		waitFor(() -> order.get() != null);
		// The game still gets an order, with status 404 and the connection message.
		assertEquals(404, order.get().getStatus());
		assertEquals("无法连接服务器,检查网络是否连接", order.get().getMsg());
	}

	/**
	 * getLoginSys prefers the server's obtained status over the cached file, and review mode
	 * forces 0.
	 */
	@Test
	public void loginSysFollowsTheObtainedStatusAndReview() throws Exception {
		FileManagerUtils.writeFile(LOGIN_SYS, "{\"status\":2,\"game_id\":\"1001\"}");
		launch();
		assertEquals(2, api.getLoginSys());
		server.setObtainedStatus("1");
		launch();
		waitFor(() -> api.getObtainedStatus() == 1);
		assertEquals(1, api.getLoginSys());
		// isReview is static, so finally resets it for later tests.
		api.obtainedStatus = 0;
		MainSDK.isReview = true;
		try {
			assertEquals(0, api.getLoginSys());
		} finally {
			MainSDK.isReview = false;
		}
	}

	/**
	 * Confirming the update prompt downloads the apk into internal files rather than shared
	 * storage. A second confirm then starts an install through the FileProvider with the apk MIME
	 * type.
	 */
	@Test
	public void selfUpdateDownloadsAndInstallsThroughTheFileProvider() {
		server.setConfig("0", "1", "0", server.url("/download/game.apk"));
		launch();
		MainDialog ask = (MainDialog) ShadowDialog.getLatestDialog();
		click(ask, "btn_main_confirm");
		File apk = new File(game.getFilesDir(), "ceshi.apk");
		// Waits for the full 4096-byte file and for the install prompt to replace the update
		// prompt.
		waitFor(() -> apk.length() == 4096 && ShadowDialog.getLatestDialog() != ask);
		assertFalse("kept out of shared storage", new File(Environment.getExternalStorageDirectory(), "ceshi.apk").exists());
		click(ShadowDialog.getLatestDialog(), "btn_main_confirm");
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("com.sp.sdkmake.fileprovider", install.getData().getAuthority());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/**
	 * Logs in through the channel, enters a game, waits for the order callback and returns
	 * whatever order the API answers with.
	 */
	private PayOrder channelPay() {
		channelLogin("42");
		game.enterGame("s1", "hero", "10");
		AtomicReference<PayOrder> order = new AtomicReference<>();
		api.reqPayOrder("6", "ext", "p1", "gem", order::set);
		waitFor(() -> order.get() != null);
		return order.get();
	}
}
