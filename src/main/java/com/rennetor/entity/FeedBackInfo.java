/*
 * Holds one feedback entry with an int type, content, date string, user id and an fid defaulting
 * to 0, and getType returns a display label string.
 */
package com.rennetor.entity;

public class FeedBackInfo {
	public int type;
	public String content;
	public String dateline_str;
	public long uid;
	public long fid = 0;
	
	
	public String getType(){
		String str = "钱包支付";
		if ("wallet_pay".equals(type)) {
			str = "钱包支付";
		} else if ("wallet_credit".equals(type)) {
			str = "钱包积分";
		} else if ("suggestion".equals(type)) {
			str = "内容建议";
		} else if ("corporation".equals(type)) {
			str = "合作";
		} else if ("bug".equals(type)) {
			str = "报错提供数据";
		} else if ("comment".equals(type)) {
			str = "拍砖";
		} else if ("pwd".equals(type)) {
			str = "密码申诉";
		}
		return str;
	}
}
