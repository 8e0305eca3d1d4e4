/*
 * Turns a response whose data array holds label groups into searchLabelInfos, one SearchLabelInfo
 * per array entry, each with its own list of ShopLabelInfo items read from label_arr. Every label
 * item also receives its group's label_type through setShopLabelType, so each label carries its
 * group type without a link back to the group.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.SearchLabelInfo;
import com.rennetor.entity.ShopLabelInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopLabelListParser extends JsonParser {

     /**
      * Replaced with a new list on each call given a non-null result, and left empty when data is
      * missing or an empty array.
      */
     public ArrayList<SearchLabelInfo> searchLabelInfos;

    @Override
    public void parser(JSONObject result) throws Exception {
        if (result != null && !"".equals(result)) {
            searchLabelInfos = new ArrayList<SearchLabelInfo>();
            JSONArray shopArray = result.optJSONArray("data");
            if (shopArray != null && shopArray.length() > 0) {
                for (int i = 0; i < shopArray.length(); i++) {
                    SearchLabelInfo searchLabelInfo = new SearchLabelInfo();
                    JSONObject shopObject = shopArray.optJSONObject(i);
                    // An entry that is not an object still adds a SearchLabelInfo with no fields
                    // set, so list positions match the data array.
                    if (shopObject != null) {
                        searchLabelInfo.label_type = shopObject.optString("label_type");
                        searchLabelInfo.label_type_name = shopObject.optString("label_type_name");
                        searchLabelInfo.label_type_name_en = shopObject.optString("label_type_name_en");
                        JSONArray labelArray = shopObject.optJSONArray("label_arr");
                        // labelList stays null when label_arr is absent, while an empty array
                        // gives an empty list.
                        if (labelArray != null) {
                            searchLabelInfo.labelList = new ArrayList<ShopLabelInfo>();
                            for (int j = 0; j < labelArray.length(); j++) {
                                JSONObject labelitem = labelArray.optJSONObject(j);
                                ShopLabelInfo info = new ShopLabelInfo();
                                info.setShopLabelType(shopObject.optString("label_type"));
                                info.labelId = labelitem.optLong("label_id");
                                info.labelName = labelitem.optString("label");
                                info.crown = labelitem.optInt("crown");
                                searchLabelInfo.labelList.add(info);
                            }
                        }
                    }
                    searchLabelInfos.add(searchLabelInfo);
                }
            }
        }
    }

}
