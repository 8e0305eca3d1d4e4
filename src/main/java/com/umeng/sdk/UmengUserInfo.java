/*
 * Profile fields filled in by the login flows; from records the source platform through the three
 * FROM_ constants.
 */
package com.umeng.sdk;

import android.text.TextUtils;

/**
 * umeng授权信息
 */
public class UmengUserInfo {
	public static int FROM_QQ=1;
	public static int FROM_WX=2;
	public static int FROM_SINA=3;
	public String openId;

	public long uid = 0;
	public String uname = "";
	public String genter;

	public String avator = "";
	public int sex = 0;
	public int age = 0;
	public int from = 0;
	public String addr = "";

	public String unionid = "";
	public String tokrn = "";
	
	/**
	 * Returns genter when it is non-empty; otherwise it caches "男" when sex is 1 and "女" for any
	 * other value.
	 */
	public String getGender(){
		if (TextUtils.isEmpty(genter)) {
			if (sex == 1) {
				genter = "男";
			}else {
				genter = "女";
			}
		}
		return genter;
	}
}
