/*
 * Reads an ad response whose data object carries an image URL and an ads array. Each object entry
 * of the array becomes a GoodsBaseInfo through one shared GoodsBaseParser, and the results are
 * collected in goodsList.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGoodsListParser extends JsonParser {

    public String imageUrl;
    public ArrayList<GoodsBaseInfo> goodsList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject data = json.optJSONObject("data");
            imageUrl = data.optString("image_url");
            JSONArray array = data.optJSONArray("ads");

            // One parser instance is reused for every entry. Each item is taken from its
            // goodsBaseInfo field right after its own parser call, before the next entry is
            // parsed.
            JsonParser goodsBaseParser = new GoodsBaseParser();
            if (array != null) {
                goodsList = new ArrayList<GoodsBaseInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {

                        goodsBaseParser.parser(obj);
                        GoodsBaseInfo goodsInfo = ((GoodsBaseParser) goodsBaseParser).goodsBaseInfo;
                        goodsList.add(goodsInfo);
                    }
                }
            }
        }
    }
}
