/*
 * Immutable scrolling notice. Its text, link, delay in seconds and status flag are all fixed at
 * construction and exposed only through getters.
 */
package com.sp.sdk.entity;

/** 滚动公告 */
public class Notice {
	/** 多少秒后显示 */
	private final int time;
	private final String notice;
	private final String link;
	/** 1: 链接带上session_id */
	private final int status;

	public Notice(int time, String notice, String link, int status) {
		this.time = time;
		this.notice = notice;
		this.link = link;
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public String getNotice() {
		return notice;
	}

	public String getLink() {
		return link;
	}

	public int getStatus() {
		return status;
	}
}
