/*
 * Holds a messageInfos field and a static parserWelfareList that returns null for a null array and
 * a new empty list otherwise, while parser only looks up data on a non-null result.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MessageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelfareListParser extends JsonParser {

	public ArrayList<MessageInfo> messageInfos;

	@Override
	public void parser(JSONObject result) throws Exception {
		if (result != null && !"".equals(result)) {
			result.optJSONObject("data");
		}
	}

	public static ArrayList<MessageInfo> parserWelfareList(JSONArray welfareArray) throws Exception {
		ArrayList<MessageInfo> messageList = null;
		if (welfareArray != null) {
			messageList = new ArrayList<MessageInfo>();
			new MessageInfo();
		}
		return messageList;
	}
}
