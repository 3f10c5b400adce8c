/*
 * Drives the example game end to end under Robolectric. It starts SdkServer, builds GameActivity
 * so that its onCreate initialises the SDK, and waits until the server has seen a device.active
 * request. It then starts login, clicks quick register and then login in the dialog from
 * MasterAPI.getLoginDialog, and prints the callback result. Every step advances through waitFor,
 * which drains the main looper between polls so that posted UI work and callbacks can run. The
 * dialog is looked up only after game.login is called.
 */
package com.sp.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.SPLogin;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** Runs the example game under Robolectric against the server stand-in and prints what the SDK hands back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		SdkServer server = SdkServer.start();
		server.reset();
		server.setConfig("0", "1", "0", "");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The SDK counts as initialised once the server has recorded a device.active request.
		waitFor(() -> server.lastRequest("device.active") != null);
		System.out.println("[example] SDK initialised, game params: " + MasterAPI.getInstance().getGameParams());

		AtomicReference<String> result = new AtomicReference<>();
		game.login(new SPCallback<LoginResponse>() {
			@Override
			public void onSuccess(int code, LoginResponse data) {
				result.set("login " + code + ": username=" + data.getUsername() + " session_id=" + data.getSession_id() + " token=" + data.getToken());
			}

			@Override
			public void onFailure(int code) {
				result.set("login failed: " + code);
			}
		});
		SPLogin dialog = MasterAPI.getInstance().getLoginDialog();
		click(dialog, "quick_register");
		// Waits until quick register has stored a last login account. If the wait runs out with
		// none stored, getUserName on the next line throws NullPointerException.
		waitFor(() -> CommonUtil.getLastLoginAccount() != null);
		System.out.println("[example] quick register stored account " + CommonUtil.getLastLoginAccount().getUserName());
		click(dialog, "btn_login_login");
		waitFor(() -> result.get() != null);
		System.out.println("[example] " + result.get());
		waitFor(() -> !dialog.isShowing());
		System.out.println("[example] login dialog showing: " + dialog.isShowing());
	}

	/**
	 * Resolves the view id by resource name at run time and clicks the view as a user would.
	 */
	private static void click(SPLogin dialog, String id) {
		View view = dialog.findViewById(XResourceUtil.getId(dialog.getContext(), id));
		view.performClick();
	}

	/**
	 * Polls up to 250 times with a 20 ms sleep, about 5 seconds in all, and idles the Robolectric
	 * main looper each round. When time runs out it returns quietly rather than failing. It always
	 * idles once more at the end so that work posted by the last step also runs.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
