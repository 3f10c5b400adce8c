/*
 * Immutable pair of whether an app is installed and its version code.
 */
package com.sp.sdk.entity;

/** 应用安装信息 */
public class InstallAppInfo {
	private final boolean install;
	private final long versionCode;

	public InstallAppInfo(boolean install, long versionCode) {
		this.install = install;
		this.versionCode = versionCode;
	}

	public boolean isInstall() {
		return install;
	}

	public long getVersionCode() {
		return versionCode;
	}
}
