/*
 * Extends GoodsBaseInfo with discount strings and recommended products, both typed by nested
 * ShopBaseInfo classes, plus a coupon list and an isDelete flag starting at 0.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailInfo extends GoodsBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<ShopBaseInfo.DiscountStrObj> discountStrList;
	public ArrayList<ShopBaseInfo.RecommencProducts> recommenc_products_list;
	public ArrayList<CouponInfo> couponList;

	public int isDelete = 0;

	public GoodsDetailInfo() {
	}

}
