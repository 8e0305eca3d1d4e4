/*
 * Collects the image ids that a response lists under data.image_ids into the imgs array, one
 * string per element, in order.
 */
package com.rennetor.network.http.packet;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadGoodsParser extends JsonParser {
	
	/**
	 * Left unchanged unless image_ids is an array; when set, its length equals that array's
	 * length.
	 */
	public String[] imgs;

	@Override
	public void parser(JSONObject result) throws Exception {
		if(result != null && !"".equals(result)){
			JSONObject imgObject = result.optJSONObject("data");
			if(imgObject != null && imgObject.has("image_ids")){
				JSONArray imgIdsArray = imgObject.optJSONArray("image_ids");
				if(imgIdsArray != null){
					imgs = new String[imgIdsArray.length()];
					for(int i =0;i < imgIdsArray.length();i++){
						imgs[i] = imgIdsArray.optString(i);
					}
				}				
			}
		}
	}
}
