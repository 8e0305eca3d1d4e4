/*
 * Extends the shop base data with a coupon list and a label list.
 */
package com.rennetor.entity;

import java.util.ArrayList;

public class ShopDetailInfo extends ShopBaseInfo{

	public ArrayList<CouponInfo> couponList;//优惠券列表
	public ArrayList<ShopLabelInfo> labelList;//商店标签列表
}
