/*
 * Builds a WelfareCustomerInfo from a response's data object, keeping total_record as a string and
 * turning each entry of messages into a MessageInfo with ids, display text, submit time and type
 * fields.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MessageInfo;
import com.rennetor.entity.WelfareCustomerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 福利大厅管家通知
 */
public class WelfareCustomerListParser extends JsonParser {

	/**
	 * Null until a call finds data as an object; the messageInfo list inside it stays null when
	 * messages is absent.
	 */
	public WelfareCustomerInfo welfareMsgInfo;

	@Override
	public void parser(JSONObject result) throws Exception {
		if (result != null && !"".equals(result)) {
			JSONObject jsonObject = result.optJSONObject("data");
			if (jsonObject != null) {
				welfareMsgInfo = new WelfareCustomerInfo();
				welfareMsgInfo.total_record = jsonObject.optString("total_record");
				JSONArray messages = jsonObject.optJSONArray("messages");
				if (messages != null) {
					welfareMsgInfo.messageInfo = new ArrayList<MessageInfo>();
					for (int i = 0; i < messages.length(); i++) {
						JSONObject msgObj = messages.optJSONObject(i);
						MessageInfo messageInfo = new MessageInfo();
						// id, user_id and app_type are read as longs that default to 0, the rest
						// as strings that default to empty.
						messageInfo.id = msgObj.optLong("id");
						messageInfo.user_id = msgObj.optLong("user_id");
						messageInfo.logo = msgObj.optString("logo");
						messageInfo.title = msgObj.optString("title");
						messageInfo.content = msgObj.optString("content");
						messageInfo.submit_time = msgObj.optString("submit_time");
						messageInfo.message_type = msgObj.optString("message_type");
						messageInfo.target_id = msgObj.optString("target_id");
						messageInfo.app_type = msgObj.optLong("app_type");
						welfareMsgInfo.messageInfo.add(messageInfo);
					}
				}
			}
		}
	}

	/**
	 * Returns null only for a null array; any other array gives a new empty list.
	 */
	public static ArrayList<MessageInfo> parserWelfareList(JSONArray welfareArray) throws Exception {
		ArrayList<MessageInfo> messageList = null;
		if (welfareArray != null) {
			messageList = new ArrayList<MessageInfo>();
			new MessageInfo();
		}
		return messageList;
	}
}
