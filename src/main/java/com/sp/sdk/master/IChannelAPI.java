package com.sp.sdk.master;

/** 游戏接入的渠道接口, 由游戏在MainSDK.init时传入 */
public interface IChannelAPI {
}
