/*
 * Takes the "data" object of a refund-introduction response and writes its JSON text to standard
 * output; the info field is left as it is.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;

import org.json.JSONObject;

public class RefoundIntroductionsParser extends JsonParser{
	public CouponInfo info;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject dataJson = json.optJSONObject("data");
			System.out.println(dataJson.toString());
			dataJson.optString("msg");
			dataJson.optString("ret");
		}
	}

}
