/*
 * Reads the data object into a new PushInfo, one int per category key. push stays null when data
 * is absent or is not an object.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.PushInfo;

import org.json.JSONObject;

public class PushParser extends JsonParser {
	public int has = 0;
	public PushInfo push;

	@Override
	public void parser(JSONObject objContent) throws Exception {
		if (objContent != null) {
			if(objContent.has("data")){
				JSONObject obj = objContent.optJSONObject("data");
				if (obj != null) {
					push = new PushInfo();
					// optInt gives 0 for a missing or non-numeric key and converts numeric text,
					// e.g. "3" -> 3.
					push.coupon = obj.optInt("coupon");
					push.seller = obj.optInt("seller");
					push.feedback = obj.optInt("feedback");
					push.coll_shop = obj.optInt("coll_shop");
					push.ads = obj.optInt("ads");
					push.wallet = obj.optInt("wallet");
					push.user_id = obj.optInt("user_id");
					// The server keys user_sys_message and user_sys_notify map to mySysMsg and
					// mySysNotice.
					push.mySysMsg = obj.optInt("user_sys_message");
					push.mySysNotice = obj.optInt("user_sys_notify");
					push.v2_user_comment = obj.optInt("v2_user_comment");
					push.v2_user_notify = obj.optInt("v2_user_notify");
					push.v2_user_welfare = obj.optInt("v2_user_welfare");
				}
			}
		}

	}

}
