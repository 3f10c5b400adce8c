/*
 * Exercises the native login dialog by typing into and clicking its views, found by resource name
 * through the base class's helpers. It then checks toasts, the login callback string, the dialog's
 * visibility and what CommonUtil and the test server hold. Checks made only on the device answer
 * within click, so their toasts are read at once. Steps that reach the server are awaited with
 * waitFor, because answers come on OkHttp threads. ID-card tests finish the login through the
 * idcard bridge of the page the SDK starts.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.view.SPRegister;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The native login dialog (SPLogin), through its own fields and buttons. */
public class NativeLoginTest extends SdkTestCase {

	@Test
	public void accountLoginCallsBackStoresTheAccountAndCloses() {
		server.addAccount("player01", "secret1");
		// loginNative waits only for the callback, so the dialog's closing is awaited separately
		// below.
		Dialog dialog = loginNative("player01", "secret1");
		assertEquals("1 player01", loginResult);
		waitFor(() -> !dialog.isShowing());
		assertEquals("secret1", CommonUtil.getLoginAccount("player01").getPassword());
		// Type "1" is what a successful account login stores with the account.
		assertEquals("1", CommonUtil.getLoginAccount("player01").getType());
	}

	@Test
	public void accountLoginTellsWhatIsMissingOrWrong() {
		server.addAccount("player01", "secret1");
		Dialog dialog = nativeLogin();
		// Empty fields are caught on the device, so the first two toasts need no waitFor. Only the
		// third click reaches the server.
		click(dialog, "btn_login_login");
		assertEquals("请输入您的账号", toast());
		type(dialog, "et_login_username", "player01");
		click(dialog, "btn_login_login");
		assertEquals("您还没输入密码", toast());
		type(dialog, "et_login_password", "wrong1");
		click(dialog, "btn_login_login");
		waitFor(() -> toast().equals("密码错误"));
		assertNull(loginResult);
	}

	@Test
	public void accountLoginVerifiesTheIdCardFirstWhenEnabled() {
		server.addAccount("player01", "secret1");
		Dialog dialog = nativeLogin();
		// Set after the dialog is open and before the click, so this login goes through the
		// ID-card page.
		api.mIsIdcardVerify = 1;
		type(dialog, "et_login_username", "player01");
		type(dialog, "et_login_password", "secret1");
		click(dialog, "btn_login_login");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The callback is held back until the ID-card page reports its result.
		assertNull(loginResult);
		openPage(nextStarted(), "idcard").idCardResult("{\"status\":1}");
		idle();
		assertEquals("1 player01", loginResult);
	}

	@Test
	public void quickRegisterStoresTheNewAccountAndFillsTheFields() {
		// The IMEI is set before the dialog opens, and quick register then uses it as the username
		// shown in the field.
		deviceImei("861234567890123");
		Dialog dialog = nativeLogin();
		click(dialog, "quick_register");
		waitFor(() -> toast().startsWith("注册成功,请点击'登录'"));
		String username = CommonUtil.getLastLoginAccount().getUserName();
		assertEquals("861234567890123", text(dialog, "et_login_username"));
		// The server holds a six-digit password for the generated account.
		assertTrue(server.passwordOf(username).matches("\\d{6}"));
		assertNotEquals("not derived from the username", "7890123", server.passwordOf(username));
		// A second tap is refused locally once an account is stored.
		click(dialog, "quick_register");
		assertEquals("您已经拥有账号,无需再进行快速注册", toast());
	}

	@Test
	public void autoLoginWithoutAStoredPasswordRegistersQuickly() {
		launch();
		// The account is stored with only the masked password, and autologin is turned on. The SDK
		// then sends user.register instead of logging in, which is what the wait checks.
		CommonUtil.saveLoginAccount(game, "guest01", "*******", "csregister");
		com.sp.sdk.utils.XPreferenceUtil.savePreference(game, "autologin", true);
		api.nativeStatus = 1;
		game.login(loginCallback);
		idle();
		waitFor(() -> server.lastRequest("user.register") != null);
	}

	@Test
	public void phoneLoginSendsACodeCountsDownAndLogsIn() {
		Dialog dialog = nativeLogin();
		// With no phone number typed, the request is refused locally.
		click(dialog, "bt_send_verification_code");
		assertEquals("请输入手机号", toast());
		type(dialog, "et_login_phone", "13800138000");
		click(dialog, "bt_send_verification_code");
		// The send button is disabled once the code request has gone through, starting the
		// countdown.
		waitFor(() -> !view(dialog, "bt_send_verification_code").isEnabled());
		// Advancing the looper clock 2 seconds moves the countdown from 60 to 58, one tick a
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("58s", text(dialog, "bt_send_verification_code"));
		click(dialog, "btn_login_phone");
		assertEquals("请输入验证码", toast());
		type(dialog, "et_verification_code", "000000");
		click(dialog, "btn_login_phone");
		// A server refusal is shown with its code in brackets, here code 6.
		waitFor(() -> toast().equals("验证码错误[错误码: 6]"));
		type(dialog, "et_verification_code", server.lastCode("13800138000"));
		click(dialog, "btn_login_phone");
		waitFor(() -> loginResult != null && !dialog.isShowing());
		assertEquals("1 13800138000", loginResult);
		// After the remaining time has run out, the button shows its original label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(dialog, "bt_send_verification_code"));
	}

	@Test
	public void switchesBetweenAccountAndPhoneLogin() {
		Dialog dialog = nativeLogin();
		// The same link toggles between the two modules, and a second click switches back to the
		// account module.
		click(dialog, "txt_login_phone");
		assertEquals(View.VISIBLE, view(dialog, "phone_login_module").getVisibility());
		assertEquals(View.GONE, view(dialog, "username_login_module").getVisibility());
		click(dialog, "txt_login_phone");
		assertEquals(View.GONE, view(dialog, "phone_login_module").getVisibility());
		assertEquals("手机号登陆", text(dialog, "txt_login_phone"));
	}

	@Test
	public void storedAccountsDropDownFillsThePickedAccount() {
		Dialog dialog = nativeLogin();
		CommonUtil.saveLoginAccount(game, "player01", "secret1", "cslogin");
		CommonUtil.saveLoginAccount(game, "player02", "secret2", "cslogin");
		click(dialog, "img_login_more");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(com.sp.sdk.utils.XResourceUtil.getId(app, "lv_accounts"));
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 fills player01, so the list shows the later-saved player02 first.
		list.performItemClick(null, 1, 1);
		assertEquals("player01", text(dialog, "et_login_username"));
		// Only the mask is shown. The server account is added after the pick, and the login still
		// succeeds with the masked field, which shows that the stored password is what gets used.
		assertEquals("*******", text(dialog, "et_login_password"));
		assertFalse(popup.isShowing());
		server.addAccount("player01", "secret1");
		click(dialog, "btn_login_login");
		waitFor(() -> "1 player01".equals(loginResult));
	}

	@Test
	public void forgetPasswordOpensTheGetPasswordPage() {
		click(nativeLogin(), "txt_login_forget_password");
		assertEquals(Constant.GET_PASSWORD_PAGE, nextStarted().getStringExtra("url"));
	}

	@Test
	public void otherLoginResetsTheLoginSysAndReports8() {
		Dialog dialog = nativeLogin();
		assertEquals("QQ登陆", text(dialog, "tv_ohter_login"));
		// The other-login link ends the login with failure 8, writes status 0 into the game's
		// login_sys file and closes the dialog.
		click(dialog, "tv_ohter_login");
		assertEquals("failure 8", loginResult);
		assertTrue(FileManagerUtils.readFile(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json").contains("\"status\":0"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backReports202() {
		Dialog dialog = nativeLogin();
		// Back ends the login with failure 202 and closes the dialog.
		click(dialog, "back_main");
		assertEquals("failure 202", loginResult);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void registerLinkOpensTheRegisterDialog() {
		Dialog dialog = nativeLogin();
		// The register link replaces the login dialog with an SPRegister dialog.
		click(dialog, "txt_register");
		assertTrue(ShadowDialog.getLatestDialog() instanceof SPRegister);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(dialog.isShowing());
	}
}
