/*
 * Holds one completed trade's shop, user, comment text, star level, price and time string.
 */
package com.rennetor.entity;

public class CompleteTradeItemInfo {
	public String id;
	public String shopName;
	public String commentStr;
	public String userName;
	public long shopId;
	public long userId;
	public int starLevel;
	public double price;
	public String timeStr;
}
