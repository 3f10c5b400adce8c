/*
 * Mutable set of game and server settings. ParamsGenerate reads gameId, referer and ad_param from
 * it for every request. toString prints all ten fields, and that is the text the example run shows
 * as game params.
 */
package com.sp.sdk.entity;

/** 游戏参数 */
public class GameParams {
	private String gameId;
	private String referer;
	private String union;
	private String developerServer;
	private String ad_param;
	private int platform;
	/**
	 * _server and server are separate fields with their own setters, so set_server does not change
	 * server.
	 */
	private String _server;
	private String server;
	private String device_imei;
	/**
	 * screenOrientation is stored as a raw int, and no mapping is applied here.
	 */
	private int screenOrientation;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public void setUnion(String union) {
		this.union = union;
	}

	public void setDeveloperServer(String developerServer) {
		this.developerServer = developerServer;
	}

	public String getAd_param() {
		return ad_param;
	}

	public void setAd_param(String ad_param) {
		this.ad_param = ad_param;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String get_server() {
		return _server;
	}

	public void set_server(String _server) {
		this._server = _server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setDevice_imei(String device_imei) {
		this.device_imei = device_imei;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	@Override
	public String toString() {
		// Null fields print as the word null.
		return "GameParams{gameId=" + gameId + ", referer=" + referer + ", union=" + union + ", developerServer=" + developerServer
				+ ", ad_param=" + ad_param + ", platform=" + platform + ", _server=" + _server + ", server=" + server
				+ ", device_imei=" + device_imei + ", screenOrientation=" + screenOrientation + "}";
	}
}
