/*
 * Builds a single AdInfo from the data object of an ad response. Scalar fields are copied with
 * org.json opt getters, so missing keys give 0 or an empty string. The optional coupons and
 * image_urls arrays fill the coupon list and the banner list.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.AdInfo;
import com.rennetor.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdList2Parser extends JsonParser {
    public AdInfo adInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // adInfo stays null when the response has no data object, so callers must check it
            // before use.
            adInfo = new AdInfo();
            adInfo.adId = data.optLong("ad_id");
            adInfo.adTitle = data.optString("ad_title");
            adInfo.adType = data.optInt("ad_type");
            adInfo.target = data.optString("target");
            adInfo.adImgUrl = data.optString("image_url");
            adInfo.desc = data.optString("description");
            adInfo.marketType = data.optInt("market_type");

            if (data.has("coupons")) {
                JSONArray couponJsonArr = data.optJSONArray("coupons");
                // A missing or empty coupons array leaves couponInfos untouched on the new AdInfo;
                // otherwise each entry is converted by CouponParser.parserCoupon in array order.
                if (couponJsonArr != null && couponJsonArr.length() > 0) {
                    ArrayList<CouponInfo> cinfo = new ArrayList<CouponInfo>();
                    for (int i = 0; i < couponJsonArr.length(); i++) {
                        cinfo.add(CouponParser.parserCoupon(couponJsonArr.optJSONObject(i)));
                    }
                    adInfo.couponInfos = cinfo;
                }
            }
            if (data.has("image_urls")) {
                JSONArray ja = data.optJSONArray("image_urls");
                // The same rule applies to banners: only a non-empty image_urls array replaces
                // them.
                if (ja != null && ja.length() > 0) {
                    ArrayList<String> ds = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        ds.add(ja.getString(i));
                    }
                    adInfo.banners = ds;
                }
            }
        }

    }

}
