/*
 * Holds one cash-out or redemption record whose type field holds a string and starts as TYPE_CASH,
 * one of three declared TYPE_ strings.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class CashInfo implements Serializable {
	public static final String TYPE_CASH = "cashing";
	public static final String TYPE_ECOUPON = "ecoupon";
	public static final String TYPE_ITEM = "item";
	public String name;
	public String contact;
	public String email;
	public String address;
	public String alipay;
	public String account;
	public String info;
	public String status;
	public String submit_time;
	public long update_time;
	/**
	 * tally_id and trade_num are strings defaulting to empty, while uid, sid, credit, price and
	 * ship_day are numbers defaulting to 0.
	 */
	public String tally_id = "";
	public String trade_num = "";
	public String notice_info;
	public long uid = 0;
	public String type = TYPE_CASH;
	public long sid = 0;
	public int credit = 0;
	public String card_code;
	public String card_pwd;
	public long price = 0;
	public String cash_channel;
	public String channel_name;
	public String url;
	public int ship_day = 0;
}
