/*
 * Calls OkHttp directly with requests built by ParamsGenerate and records what the callback got,
 * either the typed entity or the exception, in one shared reference. post clears that reference,
 * packs the key/value pairs under "data" for the given method and waits until either callback
 * fires, so each call's outcome is read on its own.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The request protocol: answers decrypted and typed, or failed, as every server call rests on. */
public class NetworkTest extends SdkTestCase {
	/**
	 * Set on OkHttp threads and read on the test thread, hence an AtomicReference.
	 */
	private final AtomicReference<Object> got = new AtomicReference<>();

	private OKHttpCallback<LoginUserInfo> callback() {
		return new OKHttpCallback<LoginUserInfo>() {
			@Override
			public void onSuccess(String resultStr, LoginUserInfo entity) {
				got.set(entity);
			}

			@Override
			public void onFailure(Exception error) {
				got.set(error);
			}
		};
	}

	private Object post(String url, String method, boolean decrypt, String... keysAndValues) {
		// Cleared first so that waitFor cannot pass on the previous call's result.
		got.set(null);
		ParamsGenerate generate = new ParamsGenerate(game);
		// Arguments are key/value pairs, so an odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			generate.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		OkHttpParams params = new OkHttpParams();
		params.put("data", generate.getHttpParams(method, 1));
		OkHttp.getInstance(game).post(url, params, decrypt, callback());
		waitFor(() -> got.get() != null);
		return got.get();
	}

	@Test
	public void encryptedRequestGetsItsDecryptedAndTypedAnswer() {
		server.addAccount("player01", "secret1");
		launch();
		LoginUserInfo info = (LoginUserInfo) post(Constant.BASE_URL, Constant.LOGIN, true, "username", "player01", "password", "secret1");
		assertEquals(0, info.getStatus());
		assertEquals("player01", info.getUser().getUsername());
		// The server sees the decrypted fields, including the game_id 1001 that ParamsGenerate
		// adds.
		assertEquals("secret1", server.lastRequest(Constant.LOGIN).optString("password"));
		assertEquals("1001", server.lastRequest(Constant.LOGIN).optString("game_id"));
	}

	@Test
	public void undecryptableBadStatusAndNoServerReachOnFailure() {
		launch();
		assertTrue(post(Constant.BASE_URL, Constant.PAY_SUBMIT, true, "username", "player01", "amount", "6") instanceof Exception);
		// A wrong path reaches onFailure with the HTTP 404 in the error's text.
		assertTrue(String.valueOf(post(server.url("/nowhere"), Constant.LOGIN, true)).contains("404"));
		assertTrue(post("http://127.0.0.1:1/api", Constant.LOGIN, true) instanceof java.io.IOException);
		got.set(null);
		// A post with no data field also ends in onFailure, and the server records no login
		// request.
		OkHttp.getInstance(game).post(Constant.BASE_URL, new OkHttpParams(), callback());
		waitFor(() -> got.get() != null);
		assertTrue(got.get() instanceof Exception);
		assertNull(server.lastRequest(Constant.LOGIN));
	}
}
