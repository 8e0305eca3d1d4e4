/*
 * Builds shops from the top-level data array, one PrivilegeShopInfo per element. Each entry also
 * gets shopPyin from CharacterParser.getSelling applied to its shop name. shops stays null when
 * data is missing or is not an array.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.PrivilegeShopInfo;
import com.rennetor.ui.view.indexlistview.CharacterParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爆款优惠列表
 * 
 */
public class PrivilegeShopsParser extends JsonParser {
	public ArrayList<PrivilegeShopInfo> shops;

	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj!=null){
			JSONArray data = jsonObj.optJSONArray("data");
			if (data != null) {
				shops = new ArrayList<PrivilegeShopInfo>();
				for (int i = 0; i < data.length(); i++) {
					// getJSONObject throws JSONException for an element that is not an object.
					// That ends the parse, keeping the shops added before it.
					JSONObject obj = data.getJSONObject(i);
					if (obj != null) {
						PrivilegeShopInfo sp = new PrivilegeShopInfo();
						sp.couponId = obj.optLong("coupon_id");
						sp.endTime = obj.optString("end_time");
						sp.hot = obj.optInt("hot");
						sp.img_url = obj.optString("img_url");
						sp.left_day = obj.optString("left_day");
						sp.shopId = obj.optLong("shop_id");
						sp.shopName = obj.optString("shop_name");
						sp.show_left_day = obj.optInt("show_left_day");
						sp.title=obj.optString("title");
						sp.skip_type=obj.optInt("skip_type");	
						sp.buy_time=obj.optString("buy_time");
						// shopName is "" when shop_name is absent, and that empty name is what
						// getSelling receives.
						sp.shopPyin = CharacterParser.getInstance().getSelling(sp.shopName);
						shops.add(sp);
					}
				}
			}
		}
	}

}
