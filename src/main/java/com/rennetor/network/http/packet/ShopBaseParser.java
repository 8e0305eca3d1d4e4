/*
 * Maps one shop JSON object onto a fresh ShopBaseInfo and is reused by the receipt and search
 * parsers for each shop they meet. Null or empty input sets shopBaseInfo to null, so a reused
 * instance never keeps the previous shop. Besides the plain fields, it reads a single coupon from
 * "coupons" and a discount list from "discounts".
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopBaseParser extends JsonParser {
	public ShopBaseInfo shopBaseInfo;
	@Override
	public void parser(JSONObject shopJson) throws Exception {
		if (shopJson != null && !StringUtil.isEmptyString(shopJson.toString())) {
			shopBaseInfo = new ShopBaseInfo();
			shopBaseInfo.shopId = shopJson.optLong("shop_id");
			shopBaseInfo.shopName = shopJson.optString("shop_name");
			shopBaseInfo.address = shopJson.optString("address");
			shopBaseInfo.phoneNumber = shopJson.optString("mobile");
			shopBaseInfo.headImgUrl = shopJson.optString("img_url");
			shopBaseInfo.lat = shopJson.optDouble("lat", 0);
			shopBaseInfo.lng = shopJson.optDouble("lng", 0);
			shopBaseInfo.goodsLastUpdateTime = TimeUtil.getServerDate(shopJson.optString("update_time"));
			shopBaseInfo.desc = shopJson.optString("description");
			// The rating arrives as a double and is narrowed to float; missing numeric keys become
			// 0.
			shopBaseInfo.starLevel = (float) shopJson.optDouble("star_level", 0);
			shopBaseInfo.starCount = shopJson.optInt("star_count");
			shopBaseInfo.visitCount = shopJson.optInt("visit_count");
			shopBaseInfo.favorite = shopJson.optInt("has_collected");
			shopBaseInfo.distance = shopJson.optDouble("distance", 0);
			shopBaseInfo.favor = shopJson.optString("favor");
			shopBaseInfo.is_shiyi = shopJson.optInt("is_shiyi");
			shopBaseInfo.hasCoupons = shopJson.optInt("has_coupons");
			shopBaseInfo.inviteCode = shopJson.optString("invite_code");
			
			JSONArray couponArray = shopJson.optJSONArray("coupons");
			if (couponArray != null) {
				// Each object entry overwrites coupon, so only the parse result of the last object
				// entry survives.
				for (int k = 0; k < couponArray.length(); k++) {
					JSONObject ob = couponArray.optJSONObject(k);
					if (ob != null) {
						CouponInfo couponInfo = CouponParser.parserCoupon(ob);
						shopBaseInfo.coupon = couponInfo;
					}
				}
			}
			
			JSONArray discountArray = shopJson.optJSONArray("discounts");
			if (discountArray != null) {
				// The list is made only when "discounts" is an array; otherwise it keeps the
				// ShopBaseInfo default.
				shopBaseInfo.discountStrList = new ArrayList<ShopBaseInfo.DiscountStrObj>();
				for (int i = 0; i < discountArray.length(); i++) {
					JSONObject discountJson = discountArray.optJSONObject(i);
					// DiscountStrObj is an inner class and needs an enclosing ShopBaseInfo; a
					// separate throwaway instance serves that purpose instead of shopBaseInfo.
					ShopBaseInfo.DiscountStrObj discountInfo = new ShopBaseInfo().new DiscountStrObj();
					discountInfo.type = discountJson.optInt("type");
					discountInfo.title = discountJson.optString("title");
					discountInfo.desc = discountJson.optString("desc");
					shopBaseInfo.discountStrList.add(discountInfo);
				}
			}
			shopBaseInfo.brandName = shopJson.optString("brand");
		} else {
			shopBaseInfo = null;
		}
		
	}

}
