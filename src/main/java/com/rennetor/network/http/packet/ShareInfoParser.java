/*
 * Copies the share fields of a response's "data" object into a new ShareInfo, mapping image_url to
 * banner_url; info is created only when "data" is an object.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ShareInfo;

import org.json.JSONObject;

public class ShareInfoParser extends JsonParser {
	public ShareInfo info;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && json.has("data")) {
			JSONObject obj = json.optJSONObject("data");
			if (obj != null) {
				info = new ShareInfo();
				info.banner_url = obj.optString("image_url");
				info.invite_code = obj.optString("invite_code");
				info.qrcode = obj.optString("qrcode");
				info.desc = obj.optString("description");
			}
		}
	}

}
