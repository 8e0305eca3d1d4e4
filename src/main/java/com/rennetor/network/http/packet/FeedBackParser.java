/*
 * Converts the data array of a feedback response into FeedBackInfo entries, copying the submit
 * time text, id, content, user id and type of each entry.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.FeedBackInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackParser  extends JsonParser{

	public  ArrayList<FeedBackInfo> fBackInfos;
	
	
	@Override
	public void parser(JSONObject json) throws Exception {

	   if (json!=null&&json.has("data")) {
		  JSONArray jarr= json.optJSONArray("data");
		  // fBackInfos is created only for a non-empty array; getJSONObject below throws
		  // JSONException on a non-object entry, which ends the parse.
		  if (jarr!= null && jarr.length()>0) {
			  fBackInfos=new ArrayList<FeedBackInfo>();
			  for (int i = 0; i < jarr.length(); i++) {
				  FeedBackInfo info=new FeedBackInfo();
				  JSONObject obj=jarr.getJSONObject(i);
				  info.dateline_str=obj.optString("submit_time");
				  info.fid=obj.optLong("id");
				  info.content=obj.optString("feedback");
				  info.uid=obj.optLong("user_id");
				  info.type=obj.optInt("type");
				  fBackInfos.add(info);
			}
		}
	}

	
	}
}
