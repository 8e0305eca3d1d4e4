/*
 * Pulls recommended coupons from a response's "data" object into couponsList, with the static
 * parserCouponInfo doing the work so other callers can pass any object that holds a "coupons"
 * array.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCouponParser extends JsonParser {
	public ArrayList<CouponInfo> couponsList;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject data = json.optJSONObject("data");
			couponsList = parserCouponInfo(data);
		}
	}
	
	/**
	 * Returns null for null data, an empty list when "coupons" is not an array, and otherwise
	 * every coupon for which CouponParser returns non-null.
	 */
	public static ArrayList<CouponInfo> parserCouponInfo(JSONObject data) {
		ArrayList<CouponInfo> list = null;
		if (data != null) {
			list = new ArrayList<CouponInfo>();
			JSONArray couponsJson = data.optJSONArray("coupons");
			if (couponsJson != null) {
				for (int i = 0; i < couponsJson.length(); i ++) {
					CouponInfo info = CouponParser.parserCoupon(couponsJson.optJSONObject(i));
					if (info != null) {
						list.add(info);
					}
				}
			}
		}
		return list;
	}
}
