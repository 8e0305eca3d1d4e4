/*
 * Parses a product detail response into goodsInfo. data.product supplies the product fields and
 * images. data.shop, read only when product is present, supplies the shop through ShopBaseParser,
 * its coupons through CouponParser.parserCoupon, and its discount lines. data.recommenc_products
 * supplies related products with their image lists. goodsInfo is created up front, so callers get
 * a non-null object even when data or product is missing.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailParser extends JsonParser {

	public GoodsDetailInfo goodsInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		goodsInfo = new GoodsDetailInfo();
		if (json != null && !"".equals(json)) {
			JSONObject itemJson = json.optJSONObject("data");
			if (itemJson == null) {
				return;
			}
			JSONObject goodsJson = itemJson.optJSONObject("product");
			if (goodsJson != null) {
				// A product object gets a fresh instance, replacing the empty one made at the top.
				goodsInfo = new GoodsDetailInfo();
				goodsInfo.goodsId = goodsJson.optLong("product_id");
				goodsInfo.goodName = goodsJson.optString("product_name");
				goodsInfo.setPrice((float)goodsJson.optDouble("price",0));
				goodsInfo.setDiscountPrice((float)goodsJson.optDouble("discount_price",0));
				goodsInfo.setStampId(goodsJson.optInt("stamp_id"));
				goodsInfo.isDelete=  goodsJson.optInt("is_delete",0)	;										//{ 0未删除 1已删除}


				goodsInfo.updateTimeStr = goodsJson.optString("motify_desc");
				goodsInfo.updateTime = TimeUtil.getServerDate(goodsJson.optString("last_motify_time"));
				goodsInfo.desc =  goodsJson.optString("description");
				goodsInfo.visitCount =  goodsJson.optInt("visit_count");
				goodsInfo.commentCount =  goodsJson.optInt("talk_count");
				goodsInfo.favorite = goodsJson.optInt("has_collected");
				goodsInfo.favoriteCount = goodsJson.optInt("collection_count");

				JSONArray imgJson = goodsJson.optJSONArray("img");
				if(imgJson != null) {
					int size = imgJson.length();
					goodsInfo.imgIds = new String[size];
					for(int i = 0; i < size; i++){
						goodsInfo.imgIds[i] = imgJson.optString(i);
					}

					// The first image becomes logo; an empty img array leaves logo unset.
					if (size > 0) {
						goodsInfo.logo = goodsInfo.imgIds[0];
					}
				}

				if (goodsInfo != null) {
					JSONObject shopJson = itemJson.optJSONObject("shop");
					if (shopJson != null) {
					ShopBaseParser shopBaseParser = new ShopBaseParser();
					shopBaseParser.parser(shopJson);
					goodsInfo.shopBaseInfo = shopBaseParser.shopBaseInfo;

					// couponList is created whenever the shop has a coupons array, so an empty
					// array gives an empty list rather than none.
					JSONArray couponsJson = shopJson.optJSONArray("coupons");
					if(couponsJson != null) {
						goodsInfo.couponList = new ArrayList<CouponInfo>();
						for(int i = 0; i < couponsJson.length(); i++) {
							// optJSONObject gives null for a non-object entry, parserCoupon
							// returns null for that, and the check drops it.
							CouponInfo info = CouponParser.parserCoupon(couponsJson.optJSONObject(i));
							if (info != null) {
								goodsInfo.couponList.add(info);
							}
						}
					}

					JSONArray discountArray = shopJson.optJSONArray("discounts");
					if(discountArray!= null) {
						goodsInfo.discountStrList = new ArrayList<ShopBaseInfo.DiscountStrObj>();
						for(int i = 0; i < discountArray.length(); i++) {
							JSONObject discountJson = discountArray.optJSONObject(i);
							 // DiscountStrObj is an inner class, so each one needs an enclosing
							 // ShopBaseInfo instance; a throwaway one is created for each entry.
							 ShopBaseInfo.DiscountStrObj  discountInfo = new ShopBaseInfo().new DiscountStrObj();
							 discountInfo.type = discountJson.optInt("type");
							 discountInfo.title = discountJson.optString("title");
							 discountInfo.desc = discountJson.optString("desc");
							 goodsInfo.discountStrList.add(discountInfo);
						}
					}
					}
				}

			}

			// Recommended products are read whether or not product was present, as long as data
			// exists.
			JSONArray recommenc_productsArray = itemJson.optJSONArray("recommenc_products");
			if(recommenc_productsArray!= null) {
				goodsInfo.recommenc_products_list = new ArrayList<ShopBaseInfo.RecommencProducts>();
				for(int i = 0; i < recommenc_productsArray.length(); i++) {
					JSONObject discountJson = recommenc_productsArray.optJSONObject(i);
					ShopBaseInfo.RecommencProducts recommencProducts = new ShopBaseInfo().new RecommencProducts();
					recommencProducts.shop_id = discountJson.optLong("shop_id");
					recommencProducts.product_id = discountJson.optLong("product_id");
					recommencProducts.product_name = discountJson.optString("product_name");
					// getJSONArray throws JSONException when a recommended product lacks an img
					// array, and that exception ends the whole parse; an empty array leaves img
					// unset.
					JSONArray jsonArray = discountJson.getJSONArray("img");
					if (jsonArray!= null&& jsonArray.length()>0) {
						recommencProducts.img = new ArrayList<String>();
						for (int j = 0; j < jsonArray.length(); j++) {
							recommencProducts.img.add(jsonArray.getString(j));
						}

					}

					goodsInfo.recommenc_products_list.add(recommencProducts);
				}
			}


		}
	}
}
