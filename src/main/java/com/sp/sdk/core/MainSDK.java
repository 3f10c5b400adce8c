/*
 * Sets up process-wide SDK state once: it stores the channel API, starts the X5 WebView
 * environment, loads two asset property files into static maps, turns on TeaAgent analytics when
 * the channel name contains "jrtt", and starts Bugly crash reporting. The static getters give the
 * rest of the SDK these maps and the flag, so init must run before anything reads them.
 * MasterAPI.init, for one, reads SDK_IDCARD_VERIFY from the base config.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

public class MainSDK {
	/**
	 * Becomes 1 once a channel containing "jrtt" has been seen; nothing here sets it back to 0, so
	 * a later init with another channel keeps 1.
	 */
	private static int jrttStatus;
	private static Map<String, String> mSdkBaseConfig;// 基础SDK信息
	private static Map<String, String> mGameConfig;// 渠道配置信息
	public static boolean isReview = false;

	/** 初始化SDK */
	public static void init(final Context context, IChannelAPI channelAPI, boolean isReview) {
		MainSDK.isReview = isReview;
		MainController.getInstance().setChannelAPI(channelAPI);
		QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean b) {
				Log.d("SPSDK", " x5内核加载是否成功 " + b);
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
		mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");
		if (mSdkBaseConfig == null) {
			throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
		}
		mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");
		if (mGameConfig == null) {
			throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
		}
		String channel = mGameConfig.get("sp_channel");
		if (channel == null) {
			throw new RuntimeException("文件'game_config.properties'中缺少sp_channel,请添加该配置");
		}
		// This is a substring match, so a channel such as "jrtt_2" also enables TeaAgent.
		if (channel.contains("jrtt")) {
			jrttStatus = 1;
		}
		// Integer.parseInt throws NumberFormatException when teaagent_appid is missing or not a
		// number, which aborts init before Bugly starts.
		if (jrttStatus == 1) {
			// 初始化
			TeaAgent.init(TeaConfigBuilder.create(context).setAppName(CommonUtil.getAppName(context))
					.setChannel(mSdkBaseConfig.get("teaagent_channel"))// 应用的渠道号
					.setAid(Integer.parseInt(mSdkBaseConfig.get("teaagent_appid"))).createTeaConfig());
		}
		initBugly(context, mSdkBaseConfig.get("bugly_id"));
	}

	public static Map<String, String> getSdkBaseConfig() {
		return mSdkBaseConfig;
	}

	public static Map<String, String> getGameConfig() {
		return mGameConfig;
	}

	public static int getJrttType() {
		return jrttStatus;
	}

	/** 初始化bugly */
	private static void initBugly(Context context, String bugly_id) {
		String packageName = context.getPackageName();
		String processName = XDevicesUtil.getAppProcessName(context);
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppPackageName(packageName);
		strategy.setAppVersion(XDeviceManager.getVersionName(context));
		// Reports are uploaded only from the main process, where the process name equals the
		// package name, or when the process name cannot be found.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		CrashReport.initCrashReport(context, bugly_id, false, strategy);
	}
}
