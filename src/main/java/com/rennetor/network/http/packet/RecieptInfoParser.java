/*
 * A JsonParser whose parser method reads nothing and sets no state.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class RecieptInfoParser extends JsonParser {
	@Override
	public void parser(JSONObject json) throws Exception {
	}

}
