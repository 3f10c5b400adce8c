/*
 * Mutable holder for a saved account's name, password, type and status. status starts at 1, so a
 * new Account counts as normal until it is set to 0.
 */
package com.sp.sdk.entity;

/** 本地存储的登录账号 */
public class Account {
	private String userName;
	private String password;
	/** "1": 已通过SDK登录(实名认证) */
	private String type;
	/** 0: 已删除 1: 正常 */
	private int status = 1;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
