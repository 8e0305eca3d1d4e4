/*
 * Collects GoodsBaseInfo items from the response's data array using one shared GoodsBaseParser.
 * goodsList is reset first, so a response without data yields an empty list.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListParser extends JsonParser {

	public ArrayList<GoodsBaseInfo> goodsList;

	@Override
	public void parser(JSONObject json) throws Exception {
		goodsList = new ArrayList<GoodsBaseInfo>();
		if (json != null && !"".equals(json)) {
			JSONArray goodsArray = json.optJSONArray("data");
			GoodsBaseParser goodsBaseParser = new GoodsBaseParser();
			if (goodsArray != null) {
				for (int i = 0; i < goodsArray.length(); i++) {
					JSONObject goodsJson = goodsArray.optJSONObject(i);
					if (goodsJson != null) {
						goodsBaseParser.parser(goodsJson);
						// Read right after each call, since the next call replaces
						// goodsBaseParser.goodsBaseInfo with a new object.
						GoodsBaseInfo goodsInfo = goodsBaseParser.goodsBaseInfo;
						goodsList.add(goodsInfo);
					}
				}
			}
		}
	}

}
