/*
 * Mutable login result handed to the game's SPCallback, carrying status, username, session_id,
 * token, msg and timestamp. The example run prints username, session_id and token from it.
 */
package com.sp.sdk.entity;

/** 登录回调给游戏的信息 */
public class LoginResponse {
	private String status;
	private String username;
	private String session_id;
	private String token;
	private String msg;
	private long timestamp;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** 登录数据(用户名等) */
	public LoginResponse getData() {
		// Returns this same object rather than a copy, so anything changed through getData changes
		// the response itself.
		return this;
	}
}
