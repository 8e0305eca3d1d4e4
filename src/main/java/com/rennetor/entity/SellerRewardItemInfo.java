/*
 * Describes one reward item; status takes 1 for checking, 2 for passed and 5 for rejected.
 */
package com.rennetor.entity;

public class SellerRewardItemInfo {
	
	public String itemName;
	public String timeStr;
	public double price;
	
	public int status;
	public static final int STATUS_CHECKING = 1;
	public static final int STATUS_PASS = 2;
	public static final int STATUS_NO_PASS = 5;
	
}
