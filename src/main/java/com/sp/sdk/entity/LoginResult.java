/*
 * Channel login check result. status, msg and resultStr have setters, while username, token and
 * timestamp have only getters, so they stay null or 0 when the object is built through setters
 * alone.
 */
package com.sp.sdk.entity;

/** 渠道登录校验结果: status 1 成功, 404 失败 */
public class LoginResult {
	private int status;
	private String msg;
	private String username;
	private String token;
	private long timestamp;
	private String resultStr;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}
}
