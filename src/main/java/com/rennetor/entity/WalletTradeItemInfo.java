/*
 * Describes one wallet transaction record with its amount change, description, related ids, status
 * and type.
 */
package com.rennetor.entity;

public class WalletTradeItemInfo {

	public String logid;
	public double point;//变动
	public String desc;
	public String last_modify_time;
	public String trallyId = "";
	public String relatedId = "";
	public int point_type = 1;//点数交易记录类型（1 提现/2 微信小票,3 人工调整余额,4 折扣提成）
	public int status = 0;
	public String shopName;
	public String submitTime;
	/**
	 * status uses 1 for checking, 2 for passed and 5 for rejected; the type constants mark
	 * receipts as 2 and cashing as 4.
	 */
	public static final int STATUS_CHECKING = 1;
	public static final int STATUS_PASS = 2;
	public static final int STATUS_NO_PASS = 5;
	
	public static final int TYPE_RECEIPT = 2;
	public static final int TYPE_CASHING = 4;
	
	public int type;
	
}
