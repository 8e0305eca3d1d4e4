/*
 * Holds a user's full profile on top of UserBaseInfo, including login source, token, contact and
 * payment accounts, and shop id; UserInfoDB stores and loads this type. setSex normalises sex
 * labels, and getTel resets blank mobile data as it reads it.
 */
package com.rennetor.entity;

import com.rennetor.utils.StringUtil;

import java.io.Serializable;

public class MUserInfo extends UserBaseInfo implements Serializable {
	public static final String SEX_MALE = "male";
	public static final String SEX_FEMALE = "female";
	public static int FROM_QQ = 1;
	public static int FROM_WECHAT = 2;
	public String sex = SEX_MALE;
	public String openid = "-1";
	public int from = -1;
	public String token = "";
	public String address;
	public String QQ = "";
	public String wechat = "";
	public String alipay = "";
	public String realName = "";
	private String tel = "";
	public String email;
	public int tradeNum = 0;
	public int valid_score = 0;
	public String description = "";
	/**
	 * UserInfoDB leaves the stored value untouched when this is 3; the default here is 2, so a new
	 * object does write it.
	 */
	public int isSetPwd = 2;
	public int is_validmobile = 0;
	public int city_id = 301;
	public int zone_id = 0;
	public String unionId = "";
	public String inviteCode = "";
	public long shopId = 0;
	
	public boolean isShopUser(){
		return shopId > 0;
	}
	
	public MUserInfo() {
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Maps the two Chinese labels to SEX_MALE and SEX_FEMALE, and stores any other value, null
	 * included, as given.
	 */
	public void setSex(String s) {
		if ("男".equals(s)) {
			s = SEX_MALE;
		} else if ("女".equals(s)) {
			s = SEX_FEMALE;
		}
		sex = s;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reading has a side effect: an empty value or "0" is replaced by an empty string, and
	 * is_validmobile is set to 0.
	 */
	public String getTel() {
		if (StringUtil.isEmptyString(tel)
				|| "0".equals(tel)) {
			tel = "";
			is_validmobile = 0;
		}
		return tel;
	}

	public void setTel(String str) {
		tel = str;
	}
}
