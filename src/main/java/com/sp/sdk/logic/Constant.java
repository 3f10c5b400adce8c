/*
 * Holds the API method names and the server addresses the SDK uses. BASE_URL and the page
 * addresses stay null until updataUrl runs. updataUrl takes sdk_host from MainSDK's base config
 * when it is present and non-empty, otherwise BASE_H5_URL, and derives every address from that
 * host.
 */
package com.sp.sdk.logic;

import android.text.TextUtils;

import com.sp.sdk.core.MainSDK;

import java.util.Map;

/** 接口地址与方法名 */
public class Constant {
	public static final String TAG = "SPSDK";
	/** 服务器域名, 由MasterAPI.initUrl设置 */
	public static String BASE_H5_URL = "";
	/** 接口地址 */
	public static String BASE_URL;
	/** H5登录注册页 */
	public static String LOGIN_H5;
	/** 实名认证页 */
	public static String ID_CARD_VERIFY;
	/** 找回密码页 */
	public static String GET_PASSWORD_PAGE;
	/** 用户协议页 */
	public static String CUSTOMER_AGREEMENT;

	/**
	 * Method names that ParamsGenerate sends as the method field and appends as ?method= to the
	 * URL.
	 */
	public static final String DEVICE_ACTIVE = "device.active";
	public static final String SDK_CONFIG = "sdk.config";
	public static final String PAY_SUBMIT = "pay.submit";
	public static final String PAY_STATUS_QUERY = "pay.status";
	public static final String ENTER_GAME = "game.enter";
	public static final String SDK_FILTER_SWITCH = "sdk.filter_switch";
	public static final String COMBINE_SDK_LOGIN = "combine.login";
	public static final String SDK_PAY_SWITCH = "sdk.pay_switch";
	public static final String COMBINE_SDK_PAY = "combine.pay";
	public static final String PHONE_LOGIN = "user.phone_login";
	public static final String GET_PASSWORD = "user.get_password";
	public static final String CHANGE_PASSWORD = "user.change_password";
	public static final String BINDING_PHONE = "user.binding_phone";
	public static final String REAL_NAME_AUTHENTICATION = "user.real_name";
	public static final String LOGIN = "user.login";
	public static final String REGISTER = "user.register";

	/** 由域名生成各地址; plugin_config.properties 中的 sdk_host 优先于内置域名 */
	public static void updataUrl() {
		Map<String, String> config = MainSDK.getSdkBaseConfig();
		// Either a null config or a missing or empty sdk_host falls back to BASE_H5_URL. For
		// example, a host value H gives BASE_URL H/api and LOGIN_H5 H/h5/login.html.
		String host = config == null || TextUtils.isEmpty(config.get("sdk_host")) ? BASE_H5_URL : config.get("sdk_host");
		BASE_URL = host + "/api";
		LOGIN_H5 = host + "/h5/login.html";
		ID_CARD_VERIFY = host + "/h5/idcard.html";
		GET_PASSWORD_PAGE = host + "/h5/get_password.html";
		CUSTOMER_AGREEMENT = host + "/h5/agreement.html";
	}
}
