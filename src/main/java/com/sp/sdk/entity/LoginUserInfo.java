/*
 * Read-only shape of the server's login reply, with the user's name and token nested under user.
 * The fields have no setters, so their values can only come from reflection-based parsing such as
 * the Gson step in OkHttp.
 */
package com.sp.sdk.entity;

/** 服务器返回的登录信息 */
public class LoginUserInfo {
	private int status;
	private String msg;
	private String session_id;
	private long timestamp;
	private User user;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getSession_id() {
		return session_id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private String username;
		private String token;

		public String getUsername() {
			return username;
		}

		public String getToken() {
			return token;
		}
	}
}
