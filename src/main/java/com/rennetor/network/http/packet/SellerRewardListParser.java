/*
 * Builds SellerRewardItemInfo rows from a seller reward response, whose "data" is an array rather
 * than an object.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.SellerRewardItemInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerRewardListParser extends JsonParser {
	public ArrayList<SellerRewardItemInfo> list = null;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && json.has("data")) {
			JSONArray array = json.optJSONArray("data");
			// An absent or empty array leaves list null; each entry copies its description, price
			// (default 0), status and last modify time formatted as yyyy/MM/dd.
			if (array != null && array.length() > 0) {
				list = new ArrayList<SellerRewardItemInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					SellerRewardItemInfo info = new SellerRewardItemInfo();
					info.itemName = obj.optString("act_desc");
					info.price = obj.optDouble("price", 0);
					info.status = obj.optInt("status");
					info.timeStr = TimeUtil.dateFormatToString(TimeUtil.getServerDate(obj.optString("last_modify_time")), "yyyy/MM/dd");
					list.add(info);
				}
			}
		}
	}

}
