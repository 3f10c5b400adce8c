/*
 * Immutable pair of a channel name and its JSONObject. The object is kept by reference, so later
 * changes to it show through getCPData.
 */
package com.sp.sdk.entity;

import org.json.JSONObject;

/** 渠道(研发商)登录信息: 渠道名与渠道返回的登录数据 */
public class CPParams {
	private final String cpName;
	private final JSONObject cpData;

	public CPParams(String cpName, JSONObject cpData) {
		this.cpName = cpName;
		this.cpData = cpData;
	}

	public String getCpName() {
		return cpName;
	}

	public JSONObject getCPData() {
		return cpData;
	}
}
