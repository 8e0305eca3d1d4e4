/*
 * Holds two sign-in counters, both starting at zero.
 */
package com.rennetor.entity;

public class SignInfo {

	/**
	 * 签到积分点数
	 */
	public long points = 0;
	
	/**
	 * 连续签到天数
	 */
	public long days = 0;
}
