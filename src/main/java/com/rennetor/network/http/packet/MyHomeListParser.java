/*
 * Reads a home-page response: data.head_img becomes bannerImg, and each object in data.products
 * becomes a GoodsBaseInfo appended to products.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.GoodsBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeListParser extends JsonParser {

	public ArrayList<GoodsBaseInfo> products;
	public String bannerImg="";
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj!=null && jsonObj.has("data"))
		{
			JSONObject data = jsonObj.optJSONObject("data");
			if(data!=null){
				bannerImg=data.optString("head_img");
				JSONArray parray=data.optJSONArray("products");
				// products stays null when the array is missing or empty, so callers must check
				// for null rather than for an empty list.
				if(parray!=null && parray.length()>0){
					products=new ArrayList<GoodsBaseInfo>();
					for(int i=0;i<parray.length();i++)
					{
						JSONObject ps=parray.optJSONObject(i);
						if(ps!=null)
						{
							GoodsBaseInfo binfo=new GoodsBaseInfo();
							binfo.goodsId=ps.optLong("product_id");
							binfo.goodName=ps.optString("product_name");
							// A missing or non-numeric price becomes 0 through the optDouble
							// fallback, and the double is narrowed to float.
							binfo.price=Float.valueOf((float) ps.optDouble("price", 0));
							binfo.disprice=Float.valueOf((float) ps.optDouble("discount_price", 0));
							binfo.status=ps.optInt("status");
							binfo.brandStr=ps.optString("brand");
							// Only the first entry of the img array is kept, as logo.
							JSONArray arr=ps.optJSONArray("img");
							if(arr!=null && arr.length()>0)
							{
								binfo.logo=arr.optString(0);
							}
							products.add(binfo);
						}
					}
				}
			}
		}

	}

}
