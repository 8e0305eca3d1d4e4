/*
 * Reads the coupon object under data. CouponParser.parserCoupon builds the CouponInfo, and the
 * same object supplies the web URL, ad title and banner image URL.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CouponInfo;

import org.json.JSONObject;

/******
 * 
 * 优惠详情
 *
 *******/
public class CouponDetailParser extends JsonParser {
    public CouponInfo coupon = null;
    /**
     * These start as empty strings and keep that value when data or its coupon object is missing.
     */
    public String bannerUrl ="";
    public String webUrl = "";
    public String adtitle ="";

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json ==null || !json.has("data")) return;
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            JSONObject singleCoupon = dataObj.optJSONObject("coupon");
            coupon = CouponParser.parserCoupon(singleCoupon);
            if (singleCoupon != null) {
                webUrl = singleCoupon.optString("content_url");
                adtitle = singleCoupon.optString("title");
                bannerUrl = singleCoupon.optString("title_image_url");
            }
        }
    }
}
