/*
 * Holds favourite shops with a coupon, an update count starting at 0 and a server time string that
 * starts as "1970".
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteShopInfo implements Serializable {
	public CouponInfo coupon;
	public long update_count = 0;
	public ArrayList<ShopBaseInfo> shopList;
	public String server_time = "1970";
}
