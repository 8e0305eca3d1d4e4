/*
 * Reads data.user_info from a user confirm or modify response into a new MyOrderInfo held in
 * orderInfo. orderInfo stays null when data or user_info is missing or is not an object.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MyOrderInfo;

import org.json.JSONObject;

/**
 * 用户确认/修改信息
 */
public class MyOrderUserInfoParser extends JsonParser {

	public MyOrderInfo orderInfo = null;
	
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj != null && !"".equals(jsonObj))
		{
			if(jsonObj.has("data")){
				JSONObject jsonObject  = jsonObj.optJSONObject("data");
				if(null != jsonObject){
					JSONObject obj = jsonObject.optJSONObject("user_info");
					if(null != obj){
						// Only the profile fields below are set on this MyOrderInfo; none of the
						// order or payment keys are read.
						orderInfo = new MyOrderInfo();
						orderInfo.uid = obj.optLong("user_id");
						orderInfo.nick_name = obj.optString("nick_name");
						orderInfo.mobile = obj.optString("mobile");
						orderInfo.address = obj.optString("address");
						orderInfo.city_id = obj.optString("city_id");
						orderInfo.city_name = obj.optString("city_name");
						orderInfo.stature = obj.optString("stature");
						orderInfo.figure = obj.optString("stature");	
						orderInfo.tees_size = obj.optString("tees_size");
						orderInfo.trousers_size = obj.optString("trousers_size");
						orderInfo.shoes_size = obj.optString("shoes_size");
						// The server's back_up value is stored as memo.
						orderInfo.memo = obj.optString("back_up");
					}
				}
			}
		}
	}

}
