/*
 * Describes an app update: flag, download location, message, version and a force flag.
 */
package com.rennetor.entity;

public class VersionInfo {

	/**
	 * 1表示有更新，默认是0
	 */
	public int update = 0;
	/**
	 * 下载地址
	 */
	public String url = "";
	/**
	 * 更新信息
	 */
	public String updateMsg = "";
	
	public String version;
	public boolean isForce = false;
}
