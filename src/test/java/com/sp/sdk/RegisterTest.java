/*
 * Opens the register dialog from the native login's register link and drives it through its
 * fields. It then checks toasts, the server's accounts, the stored accounts, external storage and
 * which dialog is showing. Format and word-filter checks answer on the device, so their toasts are
 * read at once, while server round trips are awaited. After a registration, or after a refused
 * ID-card check, the login dialog returns, reached through api.getLoginDialog().
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.view.SPRegister;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The register dialog (SPRegister). */
public class RegisterTest extends SdkTestCase {

	private Dialog openRegister() {
		// The click opens the SPRegister dialog, so the latest dialog is the one returned.
		click(nativeLogin(), "txt_register");
		return ShadowDialog.getLatestDialog();
	}

	private void register(Dialog dialog, String username, String password) {
		type(dialog, "et_register_username", username);
		type(dialog, "et_register_password", password);
		click(dialog, "btn_register_register");
	}

	@Test
	public void registerStoresTheAccountSavesAScreenshotAndReturnsToLogin() {
		Dialog dialog = openRegister();
		register(dialog, "newplayer1", "pass123");
		// The new username appearing in the login dialog marks the end of the registration.
		waitFor(() -> "newplayer1".equals(text(api.getLoginDialog(), "et_login_username")));
		assertEquals("pass123", CommonUtil.getLoginAccount("newplayer1").getPassword());
		assertEquals("pass123", server.passwordOf("newplayer1"));
		// Exactly one screenshot named sp_<username>_... is written to the external storage root.
		assertEquals(1, Environment.getExternalStorageDirectory().list((dir, name) -> name.startsWith("sp_newplayer1_")).length);
		assertFalse(dialog.isShowing());
		assertTrue(api.getLoginDialog().isShowing());
	}

	@Test
	public void registerRefusesFilteredWordsBadFormatsAndTakenNames() {
		Dialog dialog = openRegister();
		// The filtered word is refused, and its letters are replaced with asterisks in the field,
		// giving "****you1".
		register(dialog, "fuckyou1", "pass123");
		assertEquals("账号含有敏感词,请重新输入", toast());
		assertEquals("****you1", text(dialog, "et_register_username"));
		// Three characters fall below the 6-20 length rule, and a space in the password is
		// refused. None of these reach the server.
		register(dialog, "abc", "pass123");
		assertEquals("账号需为6-20位字母、数字或下划线", toast());
		register(dialog, "newplayer1", "12 45");
		assertEquals("密码需为6-20位字符,且不能含有空格", toast());
		assertNull(server.lastRequest("user.register"));
		server.addAccount("takenname", "pass123");
		register(dialog, "takenname", "pass123");
		waitFor(() -> toast().equals("该账号已被注册"));
		assertNull(CommonUtil.getLoginAccount("takenname"));
	}

	@Test
	public void registerVerifiesTheIdCardFirstAndKeepsARefusedAccount() {
		Dialog dialog = openRegister();
		// With ID-card verification on, a refused check still keeps the new account stored and
		// returns to the login dialog.
		api.mIsIdcardVerify = 1;
		register(dialog, "newplayer1", "pass123");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Constant.ID_CARD_VERIFY, shadowOf(app).peekNextStartedActivity().getStringExtra("url"));
		openPage(nextStarted(), "idcard").idCardResult("{\"status\":0,\"msg\":\"认证未通过\"}");
		waitFor(() -> api.getLoginDialog().isShowing());
		assertEquals("pass123", CommonUtil.getLoginAccount("newplayer1").getPassword());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void autoRegisterGeneratesAndRegistersAnAccount() {
		nativeLogin();
		// Mode 1 generates the account itself: it is stored with the masked password, while the
		// server holds six digits.
		new SPRegister(game, 1).show();
		waitFor(() -> CommonUtil.getLastLoginAccount() != null);
		String username = CommonUtil.getLastLoginAccount().getUserName();
		assertEquals("*******", CommonUtil.getLastLoginAccount().getPassword());
		assertTrue(server.passwordOf(username).matches("\\d{6}"));
		// With an IMEI present, the generated username is the IMEI.
		deviceImei("861234567890123");
		new SPRegister(game, 1).show();
		waitFor(() -> server.passwordOf("861234567890123") != null);
		assertTrue(server.passwordOf("861234567890123").matches("\\d{6}"));
		assertNotEquals("not derived from the username", "7890123", server.passwordOf("861234567890123"));
	}

	@Test
	public void passwordCanBeHiddenAfterAskingAgreementOpensAndBackReturns() {
		Dialog dialog = openRegister();
		// Ticking the box asks first in a MainDialog, and confirming applies the password mask to
		// the field.
		click(dialog, "check_box");
		MainDialog ask = (MainDialog) ShadowDialog.getLatestDialog();
		assertTrue(text(ask, "tv_main_tip").startsWith("隐藏密码"));
		click(ask, "btn_main_confirm");
		assertTrue(((EditText) view(dialog, "et_register_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
		click(dialog, "txt_user_agreement");
		assertEquals(Constant.CUSTOMER_AGREEMENT, nextStarted().getStringExtra("url"));
		click(dialog, "txt_register_back_login");
		assertFalse(dialog.isShowing());
		assertTrue(api.getLoginDialog().isShowing());
	}
}
