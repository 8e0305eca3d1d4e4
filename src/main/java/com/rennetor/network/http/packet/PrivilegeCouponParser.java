/*
 * Reads an ad response. The data.ads.shop object goes through ShopBaseParser into shopInfo, and
 * its coupons object goes through CouponParser into couponInfo. image_url, ad_title and
 * content_url are read from data itself, not from ads.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.ShopBaseInfo;

import org.json.JSONObject;

public class PrivilegeCouponParser extends JsonParser {

	public ShopBaseInfo shopInfo = null;
	public String imageUrl;
	public String adtitle;
	public String url;
	public CouponInfo couponInfo = null;
	@Override
	public void parser(JSONObject jsonObj) throws Exception {
		if(jsonObj!=null&&jsonObj.has("data")){
			JSONObject dataJson = jsonObj.optJSONObject("data");
			JSONObject adsJson = dataJson.optJSONObject("ads");
			JSONObject shopJson = adsJson.optJSONObject("shop");
			// The coupons object sits inside shop, not directly under ads.
			JSONObject couponJson = shopJson.optJSONObject("coupons");
			ShopBaseParser shopParser = new ShopBaseParser();
			shopParser.parser(shopJson);
			this.shopInfo = shopParser.shopBaseInfo;
			this.imageUrl = dataJson.optString("image_url");
			couponInfo = CouponParser.parserCoupon(couponJson);
			this.adtitle = dataJson.optString("ad_title");
			this.url = dataJson.optString("content_url");
		}
	}

}
