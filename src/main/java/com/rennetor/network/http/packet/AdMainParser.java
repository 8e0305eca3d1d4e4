/*
 * Parses the main ad response into three lists grouped by market type, each ordered from highest
 * to lowest weight. parser reads the server time and updates the static local-minus-server offset.
 * It then turns the data array into AdInfo objects through the static parserList, sorts them and
 * distributes them. AdListParser also calls parserList directly.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.AdInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMainParser extends JsonParser {
    /**
     * The three lists are created once per instance and only appended to, so calling parser twice
     * on the same instance adds the ads again.
     */
    public ArrayList<AdInfo> weight1List = new ArrayList<AdInfo>();
    public ArrayList<AdInfo> weight2List = new ArrayList<AdInfo>();
    public ArrayList<AdInfo> weight3List = new ArrayList<AdInfo>();
    public long server_time;
    public static long differenceTime;//服务器时间和本地时间的差值

    @Override
    public void parser(JSONObject json) throws Exception {
        ArrayList<AdInfo> adList = new ArrayList<>();
        if (json == null || "".equals(json)) {
            return;
        }
        server_time = TimeUtil.getStringTolongTime(json.optString("server_time"));
        JSONArray array = json.optJSONArray("data");
        // The offset is positive when the local clock runs ahead of the server: local 10:00:05
        // against server 10:00:00 gives 5000 ms.
        differenceTime = System.currentTimeMillis() - TimeUtil.getServerDate(json.optString("server_time")).getTime();
        adList = parserList(array);
        // Sorts by weight, highest first. Collections.sort is stable, so ads of equal weight keep
        // their array order, and weights 3, 5, 1 end up as 5, 3, 1 within every group below.
        Collections.sort(adList, new Comparator<AdInfo>() {

            @Override
            public int compare(AdInfo lhs, AdInfo rhs) {
                return lhs.weight > rhs.weight ? -1 : (lhs.weight < rhs.weight ? 1 : 0);
            }
        });

        for (AdInfo info : adList) {
            // market_type 1 and 2 get their own lists; any other value, including a missing key
            // read as 0, goes to weight3List.
            if (info.marketType == 1) {
                weight1List.add(info);
            } else if (info.marketType == 2) {
                weight2List.add(info);
            } else {
                weight3List.add(info);
            }

        }

    }

    /**
     * Converts each element of array into an AdInfo in order, copying fields with defaults for
     * missing keys and parsing start and end times with TimeUtil. A coupon and a banner list are
     * attached only when present. A null array yields an empty list.
     */
    public static ArrayList<AdInfo> parserList(JSONArray array) throws JSONException {
        ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                AdInfo info = new AdInfo();
                info.adId = obj.optLong("ad_id");
                info.is_countdown = obj.optInt("is_countdown");
                info.adTitle = obj.optString("ad_title");
                info.adType = obj.optInt("ad_type");
                info.target = obj.optString("target");
                info.start_time = TimeUtil.getStringTolongTime(obj.optString("start_time"));
                info.end_time = TimeUtil.getStringTolongTime(obj.optString("end_time"));
                info.adImgUrl = obj.optString("image_url");
                info.marketType = obj.optInt("market_type");
                if (obj.has("coupon")) {
                    JSONObject couponJson = obj.optJSONObject("coupon");
                    if (couponJson != null) {
                        info.couponInfo = CouponParser.parserCoupon(couponJson);
                    }
                }

                if (obj.has("image_urls")) {
                    JSONArray ja = obj.optJSONArray("image_urls");
                    if (ja != null && ja.length() > 0) {
                        ArrayList<String> ds = new ArrayList<String>();
                        for (int j = 0; j < ja.length(); j++) {
                            ds.add(ja.getString(j));
                        }
                        info.banners = ds;
                    }
                }
                adList.add(info);
            }

        }
        return adList;
    }
}
