/*
 * Parses an ad list response. It records the server time and stores in preferences the offset
 * between that time and the value saved under pref.ad_index. The data array is then handed to
 * AdMainParser.parserList to build adList.
 */
package com.rennetor.network.http.packet;

import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.AdInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdListParser extends JsonParser {
    public ArrayList<AdInfo> adList;
    public String imageUrl;
    public String adTitle;
    public ArrayList<String> imgList;
    public long server_time;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        server_time = TimeUtil.getStringTolongTime(json.optString("server_time"));
        // With no saved pref.ad_index the current clock is the fallback, so pref.ad_timer becomes
        // server_time minus now.
        long tt = PrefManager.getPrefLong("pref.ad_index", System.currentTimeMillis());
        PrefManager.setPrefLong("pref.ad_timer", server_time - tt);
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            adList = AdMainParser.parserList(array);
        }
    }
}
