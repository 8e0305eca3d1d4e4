/*
 * Copies the words string from the response's data object into desc.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class InviteCodeParser extends JsonParser {
	public String desc;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && json.has("data")) {
			desc = json.optJSONObject("data").optString("words");
		}
	}

}
