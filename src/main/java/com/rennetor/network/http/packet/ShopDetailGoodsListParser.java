/*
 * Collects the "products" of a shop detail response into goodsList, using one reused
 * GoodsBaseParser.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailGoodsListParser extends JsonParser {
	public ArrayList<GoodsBaseInfo> goodsList;

	@Override
	public void parser(JSONObject json) throws Exception {
		// This is assigned first, so goodsList is at least an empty list after every call.
		goodsList = new ArrayList<GoodsBaseInfo>();
		if (json != null && !"".equals(json)) {
			JSONArray goodsArray = json.optJSONObject("data").optJSONArray("products");
			GoodsBaseParser goodsBaseParser = new GoodsBaseParser();
			if (goodsArray != null) {
				for (int i = 0; i < goodsArray.length(); i++) {
					JSONObject goodsJson = goodsArray.optJSONObject(i);
					if (goodsJson != null) {
						goodsBaseParser.parser(goodsJson);
						// Whatever goodsBaseInfo holds is added as is; the search parsers instead
						// skip null results.
						GoodsBaseInfo goodsInfo = goodsBaseParser.goodsBaseInfo;
						goodsList.add(goodsInfo);
					}
				}
			}
		}
	}

}
