/*
 * Reads a shop detail response by passing the "data" object to the static parserShopDetailInfo.
 * That method fills the same base fields ShopBaseParser reads, plus the collection count, the full
 * coupon list and the shop labels. Because it is static, it can also map a shop object taken from
 * another response.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopDetailInfo;
import com.rennetor.entity.ShopLabelInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailParser extends JsonParser {
	public ShopDetailInfo shopDetailInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject shopJson = json.optJSONObject("data");
			shopDetailInfo = parserShopDetailInfo(shopJson);
		}
	}
	
	/**
	 * Returns null for null input; otherwise all plain fields are set, with missing keys giving 0
	 * or empty strings through the org.json opt defaults.
	 */
	public static ShopDetailInfo parserShopDetailInfo(JSONObject shopJson) {
		ShopDetailInfo shopDetailInfo = null;
		if (shopJson != null) {
			shopDetailInfo = new ShopDetailInfo();
			shopDetailInfo.shopId = shopJson.optLong("shop_id");
			shopDetailInfo.shopName = shopJson.optString("shop_name");
			shopDetailInfo.address = shopJson.optString("address");
			shopDetailInfo.phoneNumber = shopJson.optString("mobile");
			shopDetailInfo.headImgUrl = shopJson.optString("img_url");
			shopDetailInfo.lat = shopJson.optDouble("lat", 0);
			shopDetailInfo.lng = shopJson.optDouble("lng", 0);
			shopDetailInfo.goodsLastUpdateTime = TimeUtil.getServerDate(shopJson.optString("update_time"));
			shopDetailInfo.desc = shopJson.optString("description");
			shopDetailInfo.starLevel = (float) shopJson.optDouble("star_level", 0);
			shopDetailInfo.starCount = shopJson.optInt("star_count");
			shopDetailInfo.visitCount = shopJson.optInt("visit_count");
			shopDetailInfo.favorite = shopJson.optInt("has_collected");
			// collection_count is read here but not by ShopBaseParser.
			shopDetailInfo.favoriteCount = shopJson.optInt("collection_count");
			shopDetailInfo.distance = shopJson.optDouble("distance", 0);
			shopDetailInfo.favor = shopJson.optString("favor");
			shopDetailInfo.is_shiyi = shopJson.optInt("is_shiyi");
			shopDetailInfo.brandName = shopJson.optString("brand");
			shopDetailInfo.inviteCode = shopJson.optString("invite_code");
			
			JSONArray discountArray = shopJson.optJSONArray("discounts");
			if (discountArray != null) {
				shopDetailInfo.discountStrList = new ArrayList<ShopBaseInfo.DiscountStrObj>();
				for (int i = 0; i < discountArray.length(); i++) {
					JSONObject discountJson = discountArray.optJSONObject(i);
					// A throwaway ShopBaseInfo is created only to enclose the inner
					// DiscountStrObj.
					ShopBaseInfo.DiscountStrObj discountInfo = new ShopBaseInfo().new DiscountStrObj();
					discountInfo.type = discountJson.optInt("type");
					discountInfo.title = discountJson.optString("title");
					discountInfo.desc = discountJson.optString("desc");
					shopDetailInfo.discountStrList.add(discountInfo);
				}
			}
			// Unlike ShopBaseParser, which keeps only the last coupon, this keeps every coupon for
			// which CouponParser returns non-null; the list is empty for an empty array and left
			// unset when the key is absent.
			JSONArray couponsJson = shopJson.optJSONArray("coupons");
			if (couponsJson != null) {
				shopDetailInfo.couponList = new ArrayList<CouponInfo>();
				for (int i = 0; i < couponsJson.length(); i ++) {
					CouponInfo info = CouponParser.parserCoupon(couponsJson.optJSONObject(i));
					if (info != null) {
						shopDetailInfo.couponList.add(info);
					}
				}
			}
			// Each label's type goes through setShopLabelType as a string, while its id, name and
			// crown are copied directly; labelList exists only when "label_arr" is an array.
			JSONArray labelJson = shopJson.optJSONArray("label_arr");
			if (labelJson != null) {
				shopDetailInfo.labelList = new ArrayList<ShopLabelInfo>();
				for (int i = 0; i < labelJson.length(); i++) {
					JSONObject labelItem = labelJson.optJSONObject(i);
					ShopLabelInfo info = new ShopLabelInfo();
					info.setShopLabelType(labelItem.optString("label_type"));
					info.labelId = labelItem.optLong("label_id");
					info.labelName = labelItem.optString("label");
					info.crown = labelItem.optInt("crown");
					if (info != null) {
						shopDetailInfo.labelList.add(info);
					}
				}
			}
		}
		return shopDetailInfo;
	}
}
