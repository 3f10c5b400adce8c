/*
 * Singleton entry point the game calls for init, login, game data, payment, exit and notices; it
 * keeps the session state these calls share: game parameters, CP params, username, game data and
 * the configuration flags. init must come after MainSDK.init and before the other calls, since it
 * builds mGameParams and reads the base config. Login goes to the H5 page or to the native SPLogin
 * dialog, depending on nativeStatus. Payment runs reqPayOrder, then the paySys checks, then
 * MainModel.paySys, whose status picks channelPay or thirdPay in updatePayInfo. setGameData with
 * data type 1 or 2 must come before payment so that a server id is set.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebViewDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;
import com.ss.android.common.applog.TeaAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 提供给用户开发的所有API */
public class MasterAPI {
	public static final int SDK_VERSION = 3;
	/**
	 * Set from the pay-system result in reqPayOrder; updatePayInfo sends 0 to channelPay and any
	 * other value to thirdPay.
	 */
	public static int payStatus = 0;
	public static int SCREEN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
	private String username = "";// 存放用户名
	private SPLogin mSPLoginDialog;
	private MainModel mMainModel;
	private PayOrder mPayOrder;
	private GameParams mGameParams;
	private GameData mGameData;
	private CPParams mCpParams;
	private Activity mActivity;
	/**
	 * Set through setIsPay; onResume clears it and queries the pay status once, but only in jrtt
	 * mode.
	 */
	private boolean isPay = false;
	private boolean isVirtualDevices = false;
	private boolean isSupportH5 = false;
	private WindowManager mManager;
	/** 专服配置信息 */
	public int vouchersStatus = 0;
	/** 实名认证配置信息 */
	public int mIsIdcardVerify = 0;
	/** 浮标配置 */
	public int buoy = 0;
	/** 本地登录配置 */
	public int mLoginSys = 0;
	/** 登录注册接口配置 */
	public int obtainedStatus = 0;
	/** 是否能够支持H5登录注册页面 0:支持H5 1:原生界面 */
	public int nativeStatus = 0;
	/**
	 * Kept across calls: a login with a null listener leaves the previous listener in place.
	 */
	private SPCallback<LoginResponse> mLoginListener;

	private MasterAPI() {
		this.mMainModel = new MainModel();
	}

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
	 * initialisation makes that creation happen once, even across threads.
	 */
	private static class SPMasterAPIHolder {
		private final static MasterAPI INSTANCE = new MasterAPI();
	}

	public static MasterAPI getInstance() {
		return SPMasterAPIHolder.INSTANCE;
	}

	/**
	 * 调用应用的生命周期
	 */
	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/** 初始化SDK */
	public void init(Activity activity, Map<String, String> config, int screenOrientation, boolean isDebug) {
		mActivity = activity;
		LogUtil.isDebug = isDebug;
		// Any one of the three checks is enough to mark the device as an emulator.
		if (XDevicesUtil.notHasLightSensorManager(activity) || XDevicesUtil.isFeatures() || XDevicesUtil.checkIsNotRealPhone()) {// 检测是否为模拟器
			isVirtualDevices = true;
		}
		// The WebView check runs off the main thread, so nativeStatus and isSupportH5 are set some
		// time after init returns. A login before then sees the default nativeStatus of 0 and
		// takes the H5 path.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				InstallAppInfo webViewAppBean = XDeviceManager.getInstallAppInfo(mActivity, "com.android.webview");
				InstallAppInfo googleViewAppBean = XDeviceManager.getInstallAppInfo(mActivity, "com.google.android.webview");
				// The Google WebView counts as supported at any version. The system WebView counts
				// only at version code 266108650 or higher; for example, 266108649 leads to native
				// login.
				if (googleViewAppBean.isInstall()) { // 先看看是否安装有googleWebView
					isSupportH5 = true;
				} else {
					if (webViewAppBean.isInstall()) // 查看是否有安装androidWebView
						if (webViewAppBean.getVersionCode() >= 266108650) { // 要求最低版本号
							isSupportH5 = true;
						} else {
							isSupportH5 = false;
						}
					else {
						isSupportH5 = false;
					}
				}
				// This only ever moves nativeStatus to 1; nothing in this class sets it back to 0.
				if (!isSupportH5) {
					nativeStatus = 1;
				}
				LogUtil.i(Constant.TAG, "WebView是否支持H5: " + isSupportH5);
				return null;
			}
		}.execute();
		LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);
		// 初始化参数
		mGameParams = new GameParams();
		String gameId = config.get("game_id");// 游戏的ID
		String channel = config.get("sp_channel");
		String imei = XDeviceManager.getInstance().getImei(activity);
		mGameParams.setGameId(gameId);
		mGameParams.setReferer(channel);
		mGameParams.setUnion("0");// 联运标识
		mGameParams.setDeveloperServer("-1");// 研发商服务器信息
		mGameParams.setAd_param("test");// ad_param
		mGameParams.setPlatform(3);
		// paySys rejects a _server of "-1", so payment stays blocked until setGameData with type 1
		// or 2 replaces it through setServerID.
		mGameParams.set_server("-1");// 服务器信息
		mGameParams.setServer("-1");// 服务器信息
		mGameParams.setDevice_imei(imei);// imei信息
		// A value of 0 means no forced orientation, so the activity's current orientation is used.
		if (screenOrientation == 0) {
			mGameParams.setScreenOrientation(activity.getResources().getConfiguration().orientation);
		} else {
			mGameParams.setScreenOrientation(screenOrientation);// 强制横竖屏问题
		}
		Log.w(Constant.TAG + "_CHANNEL",mGameParams.toString());
		// Throws NumberFormatException if SDK_IDCARD_VERIFY is missing from
		// plugin_config.properties, and NullPointerException if MainSDK.init has not run.
		mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));// 实名认证配置
	    // 数据库
		CommonUtil.initDaoSession(mActivity);
		// URL初始化
		initUrl();
		// updateLoginSys, called below, reads a file named after the game id, so it depends on
		// mGameParams having been built above.
		mMainModel.requestConfig(mActivity);
		// 获取登录注册配置信息
		mMainModel.requestObtainedStatus(mActivity, mGameParams.getGameId());
		// 获取激活信息
		mMainModel.active(mActivity);
		// 更新登录SYS配置信息
		updateLoginSys();
		// 加载H5页面
		Bundle bundle = new Bundle();
		bundle.putString("title_text", "");
		bundle.putString("url", Constant.LOGIN_H5);
		bundle.putString("Javascript_Interface", "spsdk");
		bundle.putBoolean("load_cache", true);
		// Calling show() and then hide() creates the dialog and its content for LOGIN_H5 without
		// leaving it on screen. The timer's single interval equals its 5000 ms length, so its only
		// effect is to dismiss the dialog after 5 s.
		SPWebViewDialog mSPWebView = new SPWebViewDialog(activity, bundle);
		mSPWebView.show();
		mSPWebView.hide();
		new CountDownTimer(5 * 1000, 5000) {
			@Override
			public void onFinish() {
				mSPWebView.dismiss();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	/** 发起登录 */
	public void login(Activity activity, SPCallback<LoginResponse> listener) {
		// Replaces the stored activity, so later calls such as exit, thirdPay and the notice
		// banner use the one passed here.
		mActivity = activity;
		if (listener != null)
			mLoginListener = listener;
		// A nativeStatus of 0 opens the H5 login page in a WebView activity; 1 shows the native
		// dialog.
		if (nativeStatus == 0) {
			XCommUtil.startWebViewActivity(mActivity, "", Constant.LOGIN_H5, "spsdk", true, null);
		} else {
			boolean isAutoLogin = XPreferenceUtil.getPreference(activity, "autologin", false);
			Account account = CommonUtil.getLastLoginAccount();
			// Auto-login needs a stored last account with a user name; otherwise the preference is
			// cleared, so later logins also start manually.
			if (account == null || TextUtils.isEmpty(account.getUserName())) {
				isAutoLogin = false;
				XPreferenceUtil.savePreference(activity, "autologin", false);
			}
			mSPLoginDialog = new SPLogin(mActivity);
			mSPLoginDialog.setIsAutoLogin(isAutoLogin);
			mSPLoginDialog.show();
		}
	}

	public SPLogin getLoginDialog() {
		return mSPLoginDialog;
	}

	/** 注销登录 */
	public void logout() {
		// Clearing mCpParams and username makes paySys report 1004 and thirdPay report 1003 until
		// a new login sets them again.
		mCpParams = null;
		username = "";// 删除用户名
		OkHttp.cleanCookie();// 清除Cookie
		FloatManager.getInstance(mActivity).removeView();// 移除浮标
	}

	/** 调用父类生命周期方法 */
	public void onResume(Activity activity) {
		// TeaAgent is driven only in jrtt mode. The pending-payment query sits inside that branch
		// too, so outside jrtt mode isPay is neither read nor cleared.
		if (MainSDK.getJrttType() == 1) {
			TeaAgent.onResume(activity);
			if (isPay) {
				// Cleared before the query, so each flagged payment triggers exactly one query.
				isPay = false;
				// 查询支付状态
				mMainModel.queryPayStatus(mActivity);
			}
		}

	}

	public void onPause(Activity activity) {
		if (MainSDK.getJrttType() == 1) {
			TeaAgent.onPause(activity);
		}
	}

	/** 设置游戏信息 */
	public void setGameParams(GameParams gameParam) {
		this.mGameParams = gameParam;
	}

	/** 返回登录监听 */
	public SPCallback<LoginResponse> getLoginCallback() {
		return mLoginListener;
	}

	/** 设置支付订单 */
	public void setPayOrder(PayOrder payOder) {
		this.mPayOrder = payOder;
	}

	/** 设置游戏数据 */
	public void setGameData(GameData gameData) {
		this.mGameData = gameData;
		if (gameData != null) {
			int dataType = gameData.getDataType();
			// Only data types 1 and 2 copy the server id into mGameParams and report to enterdata;
			// other types are just stored, so type 3, for example, leaves _server unchanged.
			if (dataType == 1 || dataType == 2) {
				setServerID(gameData.getServerid());// 设置服务器参数
				mMainModel.enterdata(mActivity, gameData, username);// 调用游戏数据接口
			}
		}
	}

	public void initUrl() {
		// The selector is the constant 3, so case 3 is the branch taken. Constant.updataUrl then
		// runs with the base H5 URL already set.
		switch (3) {
		case 0:
			Constant.BASE_H5_URL = "https://s.sdk-host.example";
			break;
		case 1:
			Constant.BASE_H5_URL = "https://s.sdk-host.example";
			break;
		case 2:
			Constant.BASE_H5_URL = "https://s.sdk-host.example";
			break;
		case 3:
			Constant.BASE_H5_URL = "https://s.sdk-host.example";
			break;
		default:
			Constant.BASE_H5_URL = "https://s.sdk-host.example";
			break;
		}
		Constant.updataUrl();
	}

	/** 支付 */
	public void thirdPay(String cparams, String cpName) {
		// The checks run in order: game data, game params, then login. Each failure is reported by
		// broadcast with code 1001, 1002 or 1003, and the first failure stops the payment.
		if (mGameData == null) {
			XCommUtil.sendBroadcast(mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
			return;
		}
		if (mGameParams == null) {
			XCommUtil.sendBroadcast(mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
			return;
		}
		if (TextUtils.isEmpty(username)) {
			XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
			return;
		}
		mMainModel.thirdPay(mActivity, mGameData, username, cparams, cpName);
	}

	/** 用户退出 */
	public void exit(final ExitListener exitListener) {
		final MainDialog dialog = new MainDialog(mActivity);
		dialog.setCancelIsGone(true);
		dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
		dialog.setCancelText("继续游玩");
		dialog.setOtherText("继续游玩");
		dialog.setConfimText("休息一下");
		// Both the cancel and the other button report code 404, meaning keep playing; only the
		// confirm button reports 1, meaning the game is exiting.
		dialog.setOnCancelListener(new View.OnClickListener() {// 继续游玩
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "继续游戏");
				}
			}
		});
		dialog.setOnOhterListener(new View.OnClickListener() {// 继续游玩

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "继续游戏");
				}
			}
		});
		dialog.setOnConfirmListener(new View.OnClickListener() {// 休息一下
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(1, "游戏正在退出");
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/** 返回游戏参数 */
	public GameParams getGameParams() {
		return mGameParams;
	}

	/** 返回游戏数据 */
	public GameData getGameData() {
		return this.mGameData;
	}

	/** 是否为模拟器 */
	public boolean isVirtualDevices() {
		return isVirtualDevices;
	}

	/** 当前系统WebView是否支持H5页面 */
	public boolean isSupportH5() {
		return isSupportH5;
	}

	/** 获取用户名 */
	public String getUsername() {
		return username;
	}

	/** 设置研发商信息 */
	public void setCpParams(CPParams cpParams) {
		this.mCpParams = cpParams;
	}

	/** 设置用户名 */
	public void setUsername(String username) {
		this.username = username;
	}

	/** 设置是否发起了支付 */
	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	/** 设置服务器参数 */
	private void setServerID(String server_id) {
		// If mGameParams is missing, the server id is dropped. Otherwise the developer server and
		// _server get the same value, and paySys checks _server.
		if (mGameParams != null) {
			mGameParams.setDeveloperServer(server_id);
			mGameParams.set_server(server_id);
		}
	}

	/** 通知中心-滚动公告 */
	public void showScrollText(final Notice data) {
		// Waits data.getTime() seconds before showing the banner; for example, 30 gives 30000 ms.
		// The 10 s tick interval has no effect because onTick is empty.
		new CountDownTimer(data.getTime() * 1000, 10 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				View mScrollTextView = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "marquee_text_layout"), null);
				MarqueeTextView marqueeTextView = (MarqueeTextView) mScrollTextView.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
				final LinearLayout gotoWebview = (LinearLayout) mScrollTextView.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
				ImageView close = (ImageView) mScrollTextView.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));
				marqueeTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
					@Override
					public void onScrollStatus(boolean isStart) {
						if (!isStart) {// 滚动结束-隐藏LinearLayout
							gotoWebview.setVisibility(View.GONE);
						}
					}
				});
				marqueeTextView.setText(data.getNotice());
				marqueeTextView.setCircleTimes(5);
				marqueeTextView.setSpeed(80);
				marqueeTextView.startScrollShow();
				marqueeTextView.run();
				gotoWebview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String linkStr = data.getLink();
						// Status 1 appends the stored session id, using & when the link already
						// has a query. For example, page?x=1 becomes page?x=1&session_id=S, and
						// page becomes page?session_id=S.
						if (data.getStatus() == 1) {
							if (linkStr.contains("?")) {
								linkStr = linkStr + "&session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
							} else {
								linkStr = linkStr + "?session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
							}
						}
						XCommUtil.startWebViewActivity(mActivity, "", linkStr, SPWebviewActivity.class);
					}
				});
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoWebview.setVisibility(View.GONE);
						// Uses the mManager field assigned below, so the view is removed through
						// the same window manager it was added with.
						mManager.removeView(mScrollTextView);
					}
				});
				mManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				// LAST_APPLICATION_WINDOW keeps the banner an application window. The two flags
				// keep key focus with the game and let touches outside the banner pass through to
				// it.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				mManager.addView(mScrollTextView, params);
			}
		}.start();
	}

	/** 获取注册登录配置信息 */
	public int getObtainedStatus() {
		return obtainedStatus;
	}

	/**
	 * 是否系统是否支持H5接口
	 * 
	 * @return 0:支持H5 1:打开本地登录注册界面
	 */
	public int getNativeStatus() {
		return nativeStatus;
	}

	/** 校验登录接口 */
	public void verificationLogin(CPParams cpParams, LoginCallback loginCallback) {
		// mCpParams is stored before the request so that paySys can use it later; mGameParams must
		// be non-null here, and init is what sets it.
		this.mCpParams = cpParams;
		mMainModel.verificationLogin(mActivity, cpParams, mGameParams.getReferer(), loginCallback);
	}

	/** 请求支付订单 */
	public void reqPayOrder(final String price, final String extend_info, final String productId, final String productName, final PayCallback payCallback) {
		reqPayOrder(price, extend_info, productId, productName, null, payCallback);
	}

	/** 请求支付订单 */
	public void reqPayOrder(final String price, final String extend_info, final String productId, final String productName, final CPParams cpParams, final PayCallback payCallback) {
		// The order is built only after MainModel.paySys calls back. Its status is stored in the
		// static payStatus, which updatePayInfo then reads.
		paySys(new PaySysResult() {
			@Override
			public void onResult(int status) {
				payStatus = status;
				updatePayInfo(price, extend_info, productId, productName, cpParams, payCallback);
			}
		});
	}

	public interface PaySysResult {
		void onResult(int status);
	}

	/** 支付系统 */
	public void paySys(PaySysResult paySysResult) {
		// A missing mGameParams shows a toast and then throws. The other failures only show a
		// toast and return, so paySysResult is never invoked.
		if (mGameParams == null) {
			Toast.makeText(mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT).show();
			throw new RuntimeException("请初始化SDK");
		}
		if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
			Toast.makeText(mActivity, "[错误码: 1004]无法获取渠道信息,请确认是否登陆", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
			Toast.makeText(mActivity, "[错误码: 1001]无法获取服务器信息,请重新登陆游戏", Toast.LENGTH_SHORT).show();
			return;
		}
		mMainModel.paySys(mActivity, paySysResult);
	}

	/** 更新支付信息 */
	private void updatePayInfo(String price, String extend_info, String productId, String productName, CPParams cpParams, PayCallback payCallback) {
		// username must be set. A payStatus of 0 goes to channelPay with the login's CP name and
		// data and the current server; any other value goes to thirdPay.
		if (!TextUtils.isEmpty(username)) {
			if (payStatus == 0) {
				mMainModel.channelPay(mActivity, price, extend_info, productId, productName, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(),payCallback);
			} else {
				thirdPay(price, extend_info);
			}
		} else {
			XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆后支付");
		}
	}

	/** 读取登录配置 */
	public void updateLoginSys() {
		// The path is BASE_FILE_PATH + "/sp_" + game id + "_login_sys.json", so game id 42 gives
		// BASE_FILE_PATH/sp_42_login_sys.json. A missing file or bad JSON leaves mLoginSys
		// unchanged, and a missing status key gives 0.
		String path = FileManagerUtils.BASE_FILE_PATH + "/sp_" + mGameParams.getGameId() + "_login_sys.json";
		if (FileManagerUtils.exists(path)) {
			String readFile = FileManagerUtils.readFile(path);
			try {
				JSONObject jsonObject = new JSONObject(readFile);
				mLoginSys = jsonObject.optInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 返回支付订单信息 */
	public PayOrder getPayOrder() {
		// Created lazily, so callers always get a non-null order, which stays empty until
		// setPayOrder is called.
		if (mPayOrder == null) {
			mPayOrder = new PayOrder();
		}
		return mPayOrder;
	}

	/**
	 * 登录配置项接口
	 */
	public int getLoginSys() {
		// Review mode returns obtainedStatus directly. Otherwise an obtainedStatus of 0 falls back
		// to the file's value: obtainedStatus 0 with file status 2 gives 2, while obtainedStatus 1
		// gives 1.
		if (MainSDK.isReview) {
			return obtainedStatus;
		}
		if (obtainedStatus == 0) {
			return mLoginSys;
		}
		return obtainedStatus;
	}
}
