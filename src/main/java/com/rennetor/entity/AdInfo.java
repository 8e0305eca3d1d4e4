/*
 * Holds one advertisement as public fields: title, image URL, id, weight, start, end and server
 * times, type, target, description, countdown flag, market type, a single coupon, a coupon list
 * and banner strings.
 */
package com.rennetor.entity;

import java.util.ArrayList;

/**
 * 广告信息类
 */

public class AdInfo {
	public String adTitle;
	public String adImgUrl;
	public long adId;

	public int weight;
	public long start_time;
	public long end_time;
	public long server_time;
	public int adType;
	public String target;
	public String desc;
	public int is_countdown;
	public int marketType;

	public CouponInfo couponInfo;
	public ArrayList<String> banners;

	public ArrayList<CouponInfo> couponInfos;

	/**
	 * desc and adImgUrl start as empty strings, not null; the coupon, list and banner fields stay
	 * null until set.
	 */
	public AdInfo() {
		desc = "";
		adImgUrl = "";
		is_countdown = 0;
	}

	/**
	 * The codes run from 1 to 10 with no gaps, while adType has no initialiser and so starts at 0,
	 * outside this range.
	 */
	public static final int TYPE_WEB = 1;
	public static final int TYPE_GOODS_DETAIL = 2;
	public static final int TYPE_SHOP_DETAIL = 3;
	public static final int TYPE_GOODS_LIST = 4;
	public static final int TYPE_SHOP_LIST = 5;
	public static final int TYPE_AD_LIST = 6;
	public static final int TYPE_COUPON = 7;
	public static final int TYPE_COUPON_DETAIL = 8;
	public static final int TYPE_COUPON_LIST = 9;
	public static final int TYPE_COUPON_BUY_LIST = 10;

}
