/*
 * Converts the data array of an exchange listing response into ExchangeInfo items in list, mapping
 * server keys onto fields and the type string onto ExchangeInfo constants.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.ExchangeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeMallListParser extends JsonParser {
	public ArrayList<ExchangeInfo> list=null;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null&&json.has("data")){
		    // getJSONArray and getJSONObject throw JSONException when data is not an array or an
		    // entry is not an object, and that exception propagates out of parser.
		    JSONArray array = json.getJSONArray("data");
		    if(array!=null){
		        list=new ArrayList<ExchangeInfo>();
		        for(int i = 0; i < array.length(); i++){
		            JSONObject infoJson = array.getJSONObject(i);
		            ExchangeInfo info = new ExchangeInfo();
		            info.id = infoJson.optLong("sid");
		            info.title = infoJson.optString("subject");
		            info.imageId  = infoJson.optString("image");
		            info.detailUrl = infoJson.optString("url");
		            info.isHot = infoJson.optInt("hot");
		            String typeStr = infoJson.optString("type");
		            // Only cashing, ecoupon and item are mapped; any other type string leaves
		            // info.type at its ExchangeInfo default.
		            if("cashing".equals(typeStr)){
		                info.type= ExchangeInfo.TYPE_CASHING;
                    }else if("ecoupon".equals(typeStr)){
		                info.type= ExchangeInfo.TYPE_CREDIT_CARD;
                    }else if("item".equals(typeStr)){
                        info.type= ExchangeInfo.TYPE_GOODS;
                    }
		            info.price = infoJson.optInt("price", 0);
		            // The credit key is stored in reciept; both this amount and price default to 0
		            // when absent.
		            info.reciept = infoJson.optInt("credit", 0);
		            info.subject = infoJson.optString("desc");
		            info.onSellNums = infoJson.optInt("on_sell_nums"); // 在售数量
		            list.add(info);
                }
            }
		}
	}

}
