/*
 * Holds one coupon's details, limits, shops, routines and clauses as public fields, with clone to
 * copy it and getEnable to test it. clone is shallow, so a copy shares the shops, routines and
 * clauses lists with its source.
 */
package com.rennetor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CouponInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public long couponId = 0;
	public long validmobile = 0;
	public String title = "";
	public String description = "";
	public String title_image_url = "";
	public String content_url = "";
	public String startTime;
	public String endTime;
	public int couponCount = 0;
	public int status = 1;
	public long shopId = 0;
	public long flag = 0;
	public String shopName = "";
	public int favorType = 1;
	public int favorRate = 300;
	public String favor;
	public String agreement = "";
	public int validDay = 0;
	public int isdeduct = 0;
	public int deduct_threshold = 0;
	public int totalCount;
	public int usedCount;
	public String qrCodeImageUrl = "";
	public String shopAddress;
	public ArrayList<HashMap<String, Object>> shops;
	public ArrayList<HashMap<String, Object>> routines;

	public String couponImg = "";
	public int isHot;
	public int couponType;
	public int isRecommand;
	public int couponStatus;
	public String submitTime;
	public int labelType;
	public String claimCode;
	public float couponPrice;
	public String left_user;
	public String use_time_text;
	public String user_text;

	public ArrayList<ClauseInfo> clauses = null;

	public CouponInfo() {
	}

	@Override
	public CouponInfo clone() {
		CouponInfo info = null;
		try {
			// Object.clone copies every field. The catch cannot run because the class implements
			// Cloneable, so the result here is not null.
			info = (CouponInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * && binds tighter than ||, so this is true when couponCount is 0 or less and couponType is
	 * below 2, or when myUseLimit exceeds couponCount. With couponCount 0 and couponType 1 it
	 * gives true. With couponCount 3, couponType 2 and myUseLimit 5 it gives true, and with
	 * myUseLimit 0 instead it gives false.
	 */
	public boolean getEnable() {
		return couponCount <= 0 && couponType < 2 || myUseLimit > couponCount;
	}

	public String phone = "";

	public float amount = 0;
	public String left_time;
	public String left = "";
	
	public int myUseLimit = 0;
}
