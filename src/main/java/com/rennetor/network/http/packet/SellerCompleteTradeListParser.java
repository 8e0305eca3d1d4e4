/*
 * Turns a seller's completed-trade response into CompleteTradeItemInfo rows taken from the "data"
 * object's "flows" array, plus a record count.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CompleteTradeItemInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerCompleteTradeListParser extends JsonParser{
	public ArrayList<CompleteTradeItemInfo> list = null;
	public int total = 0;

	@Override
	public void parser(JSONObject json) throws Exception {
		
		if (json != null && json.has("data")) {
			JSONObject data = json.optJSONObject("data");
			// total_record is read from the top-level object, not from "data", and is 0 when
			// absent.
			total = json.optInt("total_record", 0);
			JSONArray array = data.optJSONArray("flows");
			// list stays null when there are no flows, so callers see null rather than an empty
			// list.
			if (array != null && array.length() > 0) {
				list = new ArrayList<CompleteTradeItemInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CompleteTradeItemInfo info = new CompleteTradeItemInfo();
					info.id = obj.optString("trade_num");
					info.userId = obj.optLong("user_id");
					info.userName = obj.optString("user_name");
					info.shopId = obj.optLong("shop_id");
					info.shopName = obj.optString("shop_name");
					info.price = obj.optDouble("price", 0);
					info.commentStr = obj.optString("content");
					// The server time string is parsed by TimeUtil and then reformatted with the
					// pattern yyyy/MM/dd for display.
					info.timeStr = TimeUtil.dateFormatToString(TimeUtil.getServerDate(obj.optString("submit_time")), "yyyy/MM/dd");
					info.starLevel = obj.optInt("star_level", 0);
					list.add(info);
				}
			}
		}
	}

}
