/*
 * Parses a shop list response into shopList with trade shops placed first. Ids in data.trade are
 * collected into a set, and each entry of data.shops is parsed with one reused ShopBaseParser.
 * Shops whose id is in the set go straight into shopList, while the rest wait in allShopList and
 * are appended afterwards.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ShopBaseInfo;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditReceiptShopListParser extends JsonParser{
	
	public ArrayList<ShopBaseInfo> shopList;
	
	private ArrayList<ShopBaseInfo> allShopList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		allShopList = new ArrayList<ShopBaseInfo>();
		shopList = new ArrayList<ShopBaseInfo>();
		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject == null) {
				return;
			}
			JSONArray myShopArray = jsonObject.optJSONArray("trade");
			HashSet<Long> tradeIdSet = new HashSet<Long>();
			if (myShopArray != null) {
				for (int i = 0; i < myShopArray.length(); i++) {
					long shopId = myShopArray.optLong(i);
					tradeIdSet.add(shopId);
				}
			}
			JSONArray shopArray = jsonObject.optJSONArray("shops");
			if (shopArray != null) {
				ShopBaseParser parser = new ShopBaseParser();
				for (int i = 0; i < shopArray.length(); i++) {
					JSONObject shopJson = shopArray.optJSONObject(i);
					parser.parser(shopJson);
					if (parser.shopBaseInfo != null) {
						if (tradeIdSet.contains(parser.shopBaseInfo.shopId)) {
							shopList.add(parser.shopBaseInfo);
						} else {
							allShopList.add(parser.shopBaseInfo);
						}
					}
				}
			}
			// Relative order is kept within each group: trade [5] with shops 3, 5, 7 yields 5, 3,
			// 7.
			shopList.addAll(allShopList);
		}
	}
}
