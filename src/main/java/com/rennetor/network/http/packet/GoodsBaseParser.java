/*
 * Maps a single product JSON object into a new GoodsBaseInfo, plus a minimal ShopBaseInfo holding
 * only the shop id and name. GoodsListParser can reuse one instance because each call replaces
 * goodsBaseInfo.
 */
package com.rennetor.network.http.packet;

import android.text.TextUtils;

import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsBaseParser extends JsonParser {

	public GoodsBaseInfo goodsBaseInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !StringUtil.isEmptyString(json.toString())) {
			goodsBaseInfo = new GoodsBaseInfo();
			goodsBaseInfo.goodsId =  json.optLong("product_id");
			goodsBaseInfo.goodName = json.optString("product_name");
			goodsBaseInfo.setPrice((float)json.optDouble("price",0));
			goodsBaseInfo.setDiscountPrice((float)json.optDouble("discount_price",0));

				// disprice is filled separately from the raw string: "9.9" gives 9.9f, while
				// unparseable text leaves disprice at its default because the exception is
				// swallowed.
				String dis=json.optString("discount_price");
				if (!TextUtils.isEmpty(dis)) {
					try {
						goodsBaseInfo.disprice=Float.valueOf(dis);
					} catch (Exception e) {
					}
				}
				goodsBaseInfo.setStampId(json.optInt("stamp_id"));


			goodsBaseInfo.updateTimeStr =  json.optString("motify_desc");
			goodsBaseInfo.updateTime = TimeUtil.getServerDate(json.optString("last_motify_time"));

			goodsBaseInfo.desc =  json.optString("description");
			goodsBaseInfo.visitCount =  json.optInt("visit_count");
			goodsBaseInfo.commentCount =  json.optInt("talk_count");
			goodsBaseInfo.favorite =  json.optInt("has_collected");
			goodsBaseInfo.favoriteCount =  json.optInt("collection_count");

			goodsBaseInfo.status = json.optInt("status");
			goodsBaseInfo.sproduct_status = json.optInt("product_status");
			JSONArray imgJson = json.optJSONArray("img");
			// imgIds mirrors the img array in order, and the first image doubles as logo; an empty
			// array gives a zero-length imgIds and no logo.
			if (imgJson != null) {
				int size = imgJson.length();
				goodsBaseInfo.imgIds = new String[size];
				for(int i = 0; i < size; i++){
					goodsBaseInfo.imgIds[i] = imgJson.optString(i);
				}

				if (size > 0) {
					goodsBaseInfo.logo = goodsBaseInfo.imgIds[0];
				}
			}
			goodsBaseInfo.shopBaseInfo = new ShopBaseInfo();
			goodsBaseInfo.shopBaseInfo.shopId = json.optLong("shop_id");
			goodsBaseInfo.shopBaseInfo.shopName = json.optString("shop_name");
		}else{
			// Clearing the result means a reused parser never exposes the previous product after a
			// rejected input.
			goodsBaseInfo = null;
		}

	}

}
