/*
 * Process-wide singleton that stores the channel API given to setChannelAPI and forwards logout to
 * MasterAPI.
 */
package com.sp.sdk.core;

import com.sp.sdk.master.IChannelAPI;

/** SDK核心控制 */
public class MainController {
	private static final MainController INSTANCE = new MainController();
	private IChannelAPI mChannelAPI;

	public static MainController getInstance() {
		return INSTANCE;
	}

	public void setChannelAPI(IChannelAPI channelAPI) {
		this.mChannelAPI = channelAPI;
	}

	/** 注销登录 */
	public void logout() {
		MasterAPI.getInstance().logout();
	}
}
