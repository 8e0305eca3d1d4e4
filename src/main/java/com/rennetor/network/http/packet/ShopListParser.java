/*
 * Builds a FavoriteShopInfo from a response: server_time from the top level, then update_count and
 * the shop list from the data object. The static parserShopList turns each shops entry into a
 * ShopBaseInfo through ShopBaseParser and fills its goodsList from the entry's products array
 * through GoodsBaseParser.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.FavoriteShopInfo;
import com.rennetor.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListParser extends JsonParser {

     public FavoriteShopInfo favoriteShopInfo;

    @Override
    public void parser(JSONObject result) throws Exception {
        // Created before any check, so favoriteShopInfo is never null after a call, even for a
        // null result or a missing data object.
        favoriteShopInfo = new FavoriteShopInfo();
        if (result != null && !"".equals(result)) {
            favoriteShopInfo.server_time = result.optString("server_time");
            JSONObject jsonObject = result.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // Checked with has, so a response without update_count keeps the entity's own default
            // instead of writing 0.
            if (jsonObject.has("update_count")) {
                favoriteShopInfo.update_count = jsonObject.optInt("update_count");
            }
            JSONArray shopArray = jsonObject.optJSONArray("shops");
            if (shopArray != null) {
                favoriteShopInfo.shopList = parserShopList(shopArray);
            }
        }
    }

    /**
     * Returns null only for a null array; otherwise a list that can be shorter than the array.
     */
    public static ArrayList<ShopBaseInfo> parserShopList(JSONArray shopArray) throws Exception {
        ArrayList<ShopBaseInfo> shopList = null;
        if (shopArray != null) {
            shopList = new ArrayList<ShopBaseInfo>();
            // One parser of each kind serves every entry, and each result field is read right
            // after its parser call, before the next entry overwrites it.
            ShopBaseParser parser = new ShopBaseParser();
            GoodsBaseParser goodsParser = new GoodsBaseParser();
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject shopObject = shopArray.optJSONObject(i);
                JSONObject shopJsonObject = shopObject.optJSONObject("shop");
                parser.parser(shopJsonObject);
                ShopBaseInfo shopBaseInfo = parser.shopBaseInfo;
                // Shops whose parsed info is null are left out of the list.
                if (shopBaseInfo != null) {
                    JSONArray goodsArray = shopObject.optJSONArray("products");
                    if (goodsArray != null) {
                        shopBaseInfo.goodsList = new ArrayList<>();
                        for (int j = 0; j < goodsArray.length(); j++) {
                            JSONObject goodsObject = goodsArray.optJSONObject(j);
                            goodsParser.parser(goodsObject);
                            if (goodsParser.goodsBaseInfo != null) shopBaseInfo.goodsList.add(goodsParser.goodsBaseInfo);
                        }
                    }
                    shopList.add(shopBaseInfo);
                }
            }
        }
        return shopList;
    }
}
