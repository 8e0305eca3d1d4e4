/*
 * Reads a message-list response: data.total_record is kept as text, and each element of
 * data.messages becomes a MessageInfo in noticeList.messageInfo. noticeList is null when data is
 * absent. messageInfo is null when messages is missing and is an empty list when messages is [].
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MessageInfo;
import com.rennetor.entity.NoticeCustomerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeCustomerListParser extends JsonParser {

	public NoticeCustomerInfo noticeList;
	
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj!= null && !"".equals(jsonObj)){
			JSONObject dataJson = jsonObj.optJSONObject("data");
			
			if(dataJson!=null){
				noticeList = new NoticeCustomerInfo();
				// total_record is kept as a string and is not converted to a number.
				noticeList.total_record = dataJson.optString("total_record");
				JSONArray messages = dataJson.optJSONArray("messages");
				if(messages!=null){
					noticeList.messageInfo = new ArrayList<MessageInfo>();
					for(int i=0;i<messages.length();i++){
						JSONObject message = messages.optJSONObject(i);
						MessageInfo messageInfo = new MessageInfo();
						// optLong gives 0 for a missing id, and the optString reads below give ""
						// for missing keys.
						messageInfo.id = message.optLong("id");
						messageInfo.user_id = message.optLong("user_id");
						messageInfo.logo = message.optString("logo");
						messageInfo.title = message.optString("title");
						messageInfo.content = message.optString("content");
						messageInfo.submit_time = message.optString("submit_time");
						messageInfo.message_type = message.optString("message_type");
						messageInfo.target_id = message.optString("target_id");
						
						// Messages keep the server's order.
						noticeList.messageInfo.add(messageInfo);
					}
				}
				
			}
			
		}
	}

}
