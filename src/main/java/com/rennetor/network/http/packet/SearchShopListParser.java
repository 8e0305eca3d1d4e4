/*
 * Reads the "shops" array of a search response into shopList, parsing each shop with one reused
 * ShopBaseParser and its "products" with one reused GoodsBaseParser. The list is null when "data"
 * or "shops" is absent, and empty when the array is empty.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShopListParser extends JsonParser {
	public ArrayList<ShopBaseInfo> shopList;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				JSONArray shopArray = data.optJSONArray("shops");
				if (shopArray != null) {
					shopList = new ArrayList<ShopBaseInfo>();
					ShopBaseParser parser = new ShopBaseParser();
					GoodsBaseParser goodsParser = new GoodsBaseParser();
					for (int i = 0; i < shopArray.length(); i++) {
						JSONObject shopJson = shopArray.optJSONObject(i);
						parser.parser(shopJson);
						if (parser.shopBaseInfo != null) {
							ShopBaseInfo shopInfo = parser.shopBaseInfo;
							JSONArray goodsJsonArray = shopJson.optJSONArray("products");
							// goodsList is replaced only for a non-empty "products" array;
							// otherwise it keeps whatever the new ShopBaseInfo had. Goods whose
							// parse result is null are left out.
							if (goodsJsonArray != null && goodsJsonArray.length() > 0) {
								shopInfo.goodsList = new ArrayList<GoodsBaseInfo>();
								for (int j = 0; j < goodsJsonArray.length(); j++) {
									JSONObject goodsJson = goodsJsonArray.optJSONObject(j);
									goodsParser.parser(goodsJson);
									GoodsBaseInfo goodsBaseInfo = goodsParser.goodsBaseInfo;
									if (goodsBaseInfo != null) {
										shopInfo.goodsList.add(goodsBaseInfo);
									}
								}
							}
							shopList.add(shopInfo);
						}
					}
				}
			}
		}
	}
}
