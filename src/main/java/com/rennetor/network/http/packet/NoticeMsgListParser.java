/*
 * Converts data.messages into NoticeMsgInfo entries in list, passing each submit_time through
 * TimeUtil.getServerDate. list stays null when data or messages is absent.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.NoticeMsgInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeMsgListParser extends JsonParser{

	public ArrayList<NoticeMsgInfo> list;
	
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj != null && !"".equals(jsonObj))
		{
			JSONObject dataJson = jsonObj.optJSONObject("data");
			if(dataJson!=null){
				if(dataJson.has("messages")){
				JSONArray msgArray = dataJson.optJSONArray("messages");
				// A new list is made on each call, so a later parse replaces the previous result
				// instead of adding to it.
				list = new ArrayList<NoticeMsgInfo>();
				for(int i=0;i<msgArray.length();i++){
					JSONObject msgJson = msgArray.optJSONObject(i);
					NoticeMsgInfo info = new NoticeMsgInfo();
					// The server keys differ from the field names: message_id maps to id and
					// from_img_url to fromHeadUrl.
					info.id = msgJson.optLong("message_id");
					info.fromId = msgJson.optLong("from_id");
					info.fromName = msgJson.optString("from_name");
					info.fromHeadUrl = msgJson.optString("from_img_url");
					info.content = msgJson.optString("content");
					info.time = TimeUtil.getServerDate(msgJson.optString("submit_time"));
					list.add(info);
					}
				}
			}
		}
	}

}
