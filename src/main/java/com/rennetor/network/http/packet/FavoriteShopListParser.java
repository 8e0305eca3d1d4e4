/*
 * Treats the response's data array as a shop list and hands it whole to
 * ShopListParser.parserShopList; shopList stays unassigned when data is not an array.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteShopListParser extends JsonParser {
	
	public ArrayList<ShopBaseInfo> shopList;

	@Override
    public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONArray shopArray = json.optJSONArray("data");
			if(shopArray!=null){
				shopList = ShopListParser.parserShopList(shopArray);
			}
		}
	}

}
