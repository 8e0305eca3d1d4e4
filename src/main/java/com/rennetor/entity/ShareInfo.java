package com.rennetor.entity;

/**
 * Every field defaults to an empty string, so none is null unless assigned.
 */
public class ShareInfo {

	public String banner_url = "";//分享广告图
	public String qrcode = "";//二维码
	public String desc = "";//介绍
	public String invite_code = "";//邀请码
}
