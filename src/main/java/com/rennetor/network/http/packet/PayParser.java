/*
 * Takes the payment token from data.token. token stays null when data is missing and becomes ""
 * when data has no token.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class PayParser extends JsonParser
{
	public String token;

	@Override
	public void parser(JSONObject jsonObj) throws Exception
	{
		if (jsonObj != null && !"".equals(jsonObj))
		{
			JSONObject jsonObject = jsonObj.optJSONObject("data");
			if (null != jsonObject)
			{
				token = jsonObject.optString("token", "");
			}
		}
	}
}
