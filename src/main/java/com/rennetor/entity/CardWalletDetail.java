/*
 * Holds one card-wallet coupon entry. Ids default to 0, status to 1, and title and description to
 * empty strings, while times are kept as strings.
 */
package com.rennetor.entity;

import java.io.Serializable;

public class CardWalletDetail implements Serializable {
	public long coupon_id = 0;
	public String title = "";
	public String description = "";
	public int status = 1;
	public long shop_id = 0;
	public String start_time;
	public String end_time;
	public String shop_name;
	public String shop_address;
	public String claim_code;
	public String submit_time;
}
