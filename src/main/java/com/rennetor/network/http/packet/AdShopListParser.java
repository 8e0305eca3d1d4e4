/*
 * Reads the data object of a shop ad response, keeping its image URL and delegating the ads array
 * to ShopListParser.parserShopList. With no data object both fields stay null, and shopList also
 * stays null when ads is missing.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdShopListParser extends JsonParser {

    public String imageUrl;
    public ArrayList<ShopBaseInfo> shopList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            imageUrl = data.optString("image_url");
            JSONArray array = data.optJSONArray("ads");
            if (array != null) {
                shopList = ShopListParser.parserShopList(array);
            }
        }
    }
}
