/*
 * Drives the SDK's H5 pages through the JS bridge objects their SPWebviewActivity exposes. Each
 * bridge call gets JSON whose method_name names the page callback, and the answer is read back
 * from the javascript: URL the bridge then loads into the WebView. Pages are opened from the
 * intents the game's login or pay starts, so the game is launched first and the base class resets
 * the server before each test. Answers come back on OkHttp threads, so every check waits through
 * answer or waitFor, which pump the main looper. Effects are then checked on the test server, the
 * stored accounts and the login callback string.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sp.sdk.activity.SPWebviewActivity.JsBridge;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The H5 pages' calls on the JS bridge and their answers in the page. */
public class H5BridgeTest extends SdkTestCase {
	/** The game's login opens the H5 login page; the page's "spsdk" bridge. */
	private JsBridge openLoginPage() {
		launch();
		// nativeStatus 0 makes login start the web page instead of the native dialog that
		// nativeLogin gets with 1. It is set after launch has waited for init's server calls.
		api.nativeStatus = 0;
		game.login(loginCallback);
		// nextStarted takes the intent that login started, and "spsdk" is the name under which the
		// page registers its bridge.
		return openPage(nextStarted(), "spsdk");
	}

	/** Waits for the page's method to be called back, and gives what it got. */
	private String answer(String method) {
		// The bridge answers by loading "javascript:<method>(...)". String.valueOf turns a
		// not-yet-loaded null into "null" so startsWith cannot throw. Matching the name plus "("
		// keeps a still-loaded earlier answer from passing; for example, waiting for onRegister2
		// ignores the onRegister URL.
		waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:" + method + "("));
		// The whole URL is returned, JSON and all, so callers check fragments with contains.
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void pageRegistersLogsInAndQuickRegisters() {
		JsBridge bridge = openLoginPage();
		bridge.register("{\"method_name\":\"onRegister\",\"username\":\"h5player\",\"password\":\"pw1234\"}");
		assertTrue(answer("onRegister").contains("\"status\":0"));
		assertEquals("pw1234", CommonUtil.getLoginAccount("h5player").getPassword());
		// The same name a second time must be refused with status 2. A new callback name is used
		// so answer waits for this reply rather than the first.
		bridge.register("{\"method_name\":\"onRegister2\",\"username\":\"h5player\",\"password\":\"pw1234\"}");
		assertTrue(answer("onRegister2").contains("\"status\":2"));
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"h5player\",\"password\":\"pw1234\"}");
		assertTrue(answer("onLogin").contains("session_id"));
		// "1 h5player" is the login callback's code 1 followed by the username, as built by
		// loginCallback in the base class.
		assertEquals("1 h5player", loginResult);
		bridge.quickRegister("{\"method_name\":\"onQuick\"}");
		assertTrue(answer("onQuick").contains("\"status\":0"));
		// The quick-registered account joins h5player, giving 2 stored accounts.
		assertEquals(2, CommonUtil.getNotDeleteAccounts().size());
	}

	@Test
	public void pageLogsInWithAPhoneCode() {
		JsBridge bridge = openLoginPage();
		bridge.getCode("{\"method_name\":\"onCode\",\"phone\":\"13800138000\"}");
		assertTrue(answer("onCode").contains("\"status\":0"));
		// A captcha that the server never issued is answered with status 6.
		bridge.phoneLogin("{\"method_name\":\"onWrong\",\"username\":\"13800138000\",\"captcha\":\"x\"}");
		assertTrue(answer("onWrong").contains("\"status\":6"));
		// lastCode gives the code the server issued to this phone in the getCode step above.
		bridge.phoneLogin("{\"method_name\":\"onPhone\",\"username\":\"13800138000\",\"captcha\":\"" + server.lastCode("13800138000") + "\"}");
		// The answer is only awaited here; the login result on the next line is the real check.
		answer("onPhone");
		assertEquals("1 13800138000", loginResult);
	}

	@Test
	public void pageRetrievesThePasswordWithThePhoneCode() {
		server.addAccount("13800138000", "old123");
		JsBridge bridge = openLoginPage();
		bridge.getCode("{\"method_name\":\"onCode\",\"phone\":\"13800138000\"}");
		answer("onCode");
		String code = server.lastCode("13800138000");
		// getCode2 checks the phone code on its own, as a first step, before any password is sent.
		bridge.getCode2("{\"method_name\":\"onWrong\",\"username\":\"13800138000\",\"captcha\":\"x\"}");
		assertTrue(answer("onWrong").contains("\"status\":6"));
		bridge.getCode2("{\"method_name\":\"onStep1\",\"username\":\"13800138000\",\"captcha\":\"" + code + "\"}");
		assertTrue(answer("onStep1").contains("\"status\":0"));
		// The second step sends the same code again, together with the new password.
		bridge.getPassword("{\"method_name\":\"onStep2\",\"username\":\"13800138000\",\"code\":\"" + code + "\",\"password\":\"new123\"}");
		assertTrue(answer("onStep2").contains("\"status\":0"));
		assertEquals("new123", server.passwordOf("13800138000"));
	}

	@Test
	public void pageChangesThePasswordThenLogsOut() {
		server.addAccount("player01", "secret1");
		JsBridge bridge = openLoginPage();
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"player01\",\"password\":\"secret1\"}");
		answer("onLogin");
		// A wrong old password is answered with status 4 and leaves the account unchanged.
		bridge.modifyPassword("{\"method_name\":\"onWrong\",\"old_password\":\"nope\",\"password\":\"secret2\"}");
		assertTrue(answer("onWrong").contains("\"status\":4"));
		bridge.modifyPassword("{\"method_name\":\"onModify\",\"old_password\":\"secret1\",\"password\":\"secret2\"}");
		assertTrue(answer("onModify").contains("\"status\":0"));
		assertEquals("secret2", server.passwordOf("player01"));
		// A successful change also logs the player out: the current username and the stored
		// password are both emptied.
		assertEquals("", api.getUsername());
		assertEquals("", CommonUtil.getLoginAccount("player01").getPassword());
		// Pointing BASE_URL at a closed local port makes the next request fail to connect. The
		// page must still get an answer, with status -1.
		Constant.BASE_URL = "http://127.0.0.1:1/api";
		bridge.modifyPassword("{\"method_name\":\"onOffline\",\"old_password\":\"secret2\",\"password\":\"secret3\"}");
		assertTrue("answered to this call", answer("onOffline").contains("\"status\":-1"));
	}

	@Test
	public void pageBindsAPhoneAndChecksTheRealName() {
		server.addAccount("player01", "secret1");
		JsBridge bridge = openLoginPage();
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"player01\",\"password\":\"secret1\"}");
		answer("onLogin");
		bridge.getCode("{\"method_name\":\"onCode\",\"phone\":\"13900000000\"}");
		answer("onCode");
		// The binding code is the one the server issued to this number in the getCode step just
		// above.
		bridge.bindingPhone("{\"method_name\":\"onBind\",\"binding_phone\":\"13900000000\",\"binding_code\":\"" + server.lastCode("13900000000") + "\"}");
		assertTrue(answer("onBind").contains("\"status\":0"));
		// An ID number of three digits is refused with status 8 before it counts as verified.
		bridge.bdIDCard("{\"method_name\":\"onBadId\",\"bd_name\":\"张三\",\"bd_idcard\":\"123\"}");
		assertTrue(answer("onBadId").contains("\"status\":8"));
		bridge.bdIDCard("{\"method_name\":\"onId\",\"bd_name\":\"张三\",\"bd_idcard\":\"11010119900307123X\"}");
		assertTrue(answer("onId").contains("\"status\":0"));
	}

	@Test
	public void pageListsAndDeletesStoredAccountsAndLogsOut() {
		JsBridge bridge = openLoginPage();
		// The accounts are written straight to storage after the page is open, so getAccount has
		// to read them at call time.
		CommonUtil.saveLoginAccount(game, "player01", "secret1", "cslogin");
		CommonUtil.saveLoginAccount(game, "player02", "secret2", "cslogin");
		bridge.getAccount("{\"method_name\":\"take_account\"}");
		String list = answer("take_account");
		assertTrue(list.contains("player01") && list.contains("player02"));
		bridge.deleteAccount("{\"method_name\":\"del_account\",\"username\":\"player01\"}");
		// deleteAccount answers with the accounts that remain, so player01 must be gone from the
		// reply.
		assertFalse(answer("del_account").contains("player01"));
		// A current username is set so that logout has someone to log out, and its effect is
		// visible on the last line.
		api.setUsername("player02");
		bridge.logout("{\"method_name\":\"onLogout\"}");
		assertTrue(answer("onLogout").contains("\"status\":0"));
		assertEquals("", api.getUsername());
	}

	@Test
	public void idCardPageResultCompletesOrRefusesTheLogin() {
		server.addAccount("player01", "secret1");
		JsBridge bridge = openLoginPage();
		// With ID-card verification on, login starts the ID-card page instead of calling the game
		// back, so the test waits for a started activity rather than an answer.
		api.mIsIdcardVerify = 1;
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"player01\",\"password\":\"secret1\"}");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent idCard = nextStarted();
		assertEquals(Constant.ID_CARD_VERIFY, idCard.getStringExtra("url"));
		// Status 0 refuses the check. Its msg is shown as a toast and the game's callback is not
		// called.
		openPage(idCard, "idcard").idCardResult("{\"status\":0,\"msg\":\"认证未通过\"}");
		idle();
		assertEquals("认证未通过", toast());
		assertNull(loginResult);
		// A second login opens a fresh ID-card page. Status 1 there completes the login and stores
		// the account with type "1".
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"player01\",\"password\":\"secret1\"}");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		openPage(nextStarted(), "idcard").idCardResult("{\"status\":1}");
		idle();
		assertEquals("1 player01", loginResult);
		assertEquals("1", CommonUtil.getLoginAccount("player01").getType());
	}

	@Test
	public void teaAgentEventsReachTheAdAnalyticsStandIn() {
		JsBridge bridge = openLoginPage();
		bridge.register("{\"method_name\":\"onRegister\",\"username\":\"h5player\",\"password\":\"pw1234\"}");
		waitFor(() -> EventUtils.lastRegister != null);
		// Registering reports "mobile true" to EventUtils, and a later login sets TeaAgent's user
		// ID to the username.
		assertEquals("mobile true", EventUtils.lastRegister);
		bridge.login("{\"method_name\":\"onLogin\",\"username\":\"h5player\",\"password\":\"pw1234\"}");
		waitFor(() -> "h5player".equals(TeaAgent.userUniqueID));
	}

	/** Records what the pay page posts, which Robolectric's WebView does not. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so the test can read what was posted without reaching the shadow instance.
		 */
		static String postedUrl;
		static String postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is decoded as UTF-8 so the test can look for the method name in it.
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void payPageIsPostedWithTheOrderData() {
		launch();
		// enterGame supplies the role data and setUsername a player, both of which pay reads
		// before it opens the page.
		game.enterGame("s1", "hero", "10");
		api.setUsername("player01");
		game.pay("6", "ext");
		openPage(nextStarted(), "spsdk");
		// The page posts the order to BASE_URL with ?method=pay.submit, and the body carries the
		// same method.
		assertEquals(Constant.BASE_URL + "?method=pay.submit", PostingWebView.postedUrl);
		assertTrue(PostingWebView.postedData.contains("pay.submit"));
	}
}
