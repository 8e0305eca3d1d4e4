/*
 * Reads favor_type and favor_rate from the response's data object into ftype and frate, which stay
 * 0 on a fresh parser when data is absent.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class FavorParser extends JsonParser {

	public int ftype = 0;
	public int frate = 0;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null&&json.has("data")) {
			JSONObject obj = json.optJSONObject("data");
			if(obj!=null){
				ftype = obj.optInt("favor_type");
				frate = obj.optInt("favor_rate");
			}
		}
	}

}
