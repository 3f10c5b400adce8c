/*
 * Builds the data parameter for API calls. Callers put their own fields, then getHttpParams adds
 * the method, game settings from MasterAPI, the device imei, the SDK version, a Unix time in
 * seconds and, if wanted, the saved session id. It returns plain JSON or an AES [iv, ciphertext]
 * array. getHttpParams must come before getPrefixURL, which reuses the method it stored. The
 * common fields go into the same object as the put values, so they overwrite any caller key with
 * the same name.
 */
package com.sp.sdk.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 生成请求参数data: 方法名, 游戏与设备公共参数, 登录会话与put的参数 */
public class ParamsGenerate {
	/**
	 * Same key that OkHttp uses, through getEncryptKey, to decrypt replies.
	 */
	private static final String ENCRYPT_KEY = "spsdk-aes-key-16";
	private final Context mContext;
	private final boolean mWithSession;
	private final JSONObject mParams = new JSONObject();
	private String mMethod;

	public ParamsGenerate(Context context) {
		this(context, true);
	}

	/** @param withSession 是否带上已登录的session_id */
	public ParamsGenerate(Context context, boolean withSession) {
		mContext = context;
		mWithSession = withSession;
	}

	public static String getEncryptKey() {
		return ENCRYPT_KEY;
	}

	public void put(String key, Object value) {
		try {
			mParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param method  接口方法名
	 * @param encrypt 1: 加密为[iv, 密文], 0: 明文JSON
	 */
	public String getHttpParams(String method, int encrypt) {
		mMethod = method;
		try {
			GameParams gameParams = MasterAPI.getInstance().getGameParams();
			JSONObject data = mParams;
			data.put("method", method);
			data.put("game_id", gameParams.getGameId());
			data.put("referer", gameParams.getReferer());
			data.put("ad_param", gameParams.getAd_param());
			data.put("imei", XDeviceManager.getInstance().getImei(mContext));
			data.put("sdk_version", MasterAPI.SDK_VERSION);
			// Seconds, not milliseconds. For example, 5999 ms becomes 5.
			data.put("timestamp", System.currentTimeMillis() / 1000);
			String sessionId = XPreferenceUtil.getPreference(mContext, "sessionId", "");
			// Skipped when withSession is false or when nothing is saved under sessionId.
			if (mWithSession && !TextUtils.isEmpty(sessionId)) {
				data.put("session_id", sessionId);
			}
			if (encrypt != 1) {
				return data.toString();
			}
			// A new random 16-byte IV is made on each call and sent Base64 in the first array
			// slot, with the ciphertext second. OkHttp reads replies in the same [iv, ciphertext]
			// order.
			byte[] ivBytes = new byte[16];
			new SecureRandom().nextBytes(ivBytes);
			String iv = Base64.encodeToString(ivBytes, Base64.NO_WRAP);
			return new JSONArray().put(iv).put(AESEncryptor.encrypt(ENCRYPT_KEY, data.toString(), iv)).toString();
		} catch (Exception e) {
			// Any failure, including a JSON or encryption error, surfaces as an unchecked
			// exception that names the method.
			throw new IllegalStateException("请求参数生成失败: " + method, e);
		}
	}

	/** 接口地址, 带上方法名 */
	public String getPrefixURL(String baseUrl) {
		// mMethod is null until getHttpParams has run, which would give ?method=null.
		return baseUrl + "?method=" + mMethod;
	}
}
