/*
 * Reads the share link, title and content from the "data" object; missing keys give empty strings,
 * and an absent "data" leaves the fields untouched.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class ShareUrlParser extends JsonParser{
	public String shareUrl;
	public String shareTitle;
	public String shareContent;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				shareUrl = dataJson.optString("share_url");
				shareTitle = dataJson.optString("title");
				shareContent = dataJson.optString("content");
			}
		}

	}

}
