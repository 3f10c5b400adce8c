/*
 * Mutable role report that the game fills in and hands to MasterAPI.setGameData, with level kept
 * as a string. dataType defaults to 0, which matches neither documented type until it is set.
 */
package com.sp.sdk.entity;

/** 游戏角色数据, 由游戏填写: dataType 1 创建角色, 2 进入游戏 */
public class GameData {
	private int dataType;
	private String serverid;
	private String roleName;
	private String level;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
