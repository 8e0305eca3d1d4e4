/*
 * Holds a user's id, display name and type; the head value is reached only through the avatar
 * getter and setter.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class UserBaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public long userId;// 用户id
	public String userName;// 显示用户名
	private String headUrl;// 头像hash值

	public int userType;// 用户类型：1买家，2买手，3系统

	public String getUserAvatar() {
		return headUrl;
	}

	public void setUserAvatar(String header) {
		this.headUrl = header;
	}

}
