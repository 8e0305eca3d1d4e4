/*
 * Builds cityList from the citys array in the data object, giving each SortCityInfo its zones as
 * inner Zone objects.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.SortCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListParser extends JsonParser {

    public ArrayList<SortCityInfo> cityList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) { return; }
        JSONArray allArray;
        // The list is created before the data checks, so a response without data or citys leaves
        // an empty list rather than null; only a null json leaves it null.
        cityList = new ArrayList<SortCityInfo>();
        JSONObject data = json.optJSONObject("data");
        if (data == null) { return; }
        allArray = data.optJSONArray("citys");
        if (allArray == null) { return; }

        int length = allArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject cityJsonObj = allArray.optJSONObject(i);
            SortCityInfo info = new SortCityInfo();
            info.city_id = cityJsonObj.optInt("city_id");
            info.is_hot = cityJsonObj.optInt("is_hot");
            info.city_cn = cityJsonObj.optString("city_cn");
            info.city = cityJsonObj.optString("city");

            JSONArray jsonArray = cityJsonObj.optJSONArray("zones");
            List<SortCityInfo.Zone> list = new ArrayList<SortCityInfo.Zone>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject zonesJsonObj = jsonArray.optJSONObject(j);
                    // Zone is an inner class, so each zone is created through its city instance
                    // with info.new.
                    SortCityInfo.Zone zone = info.new Zone();
                    zone.zone_id = zonesJsonObj.optInt("zone_id");
                    zone.zone = zonesJsonObj.optString("zone");
                    zone.zone_cn = zonesJsonObj.optString("zone_cn");

                    list.add(zone);
                }
            }
            // zonesList is always set, and is empty when zones is missing or empty, so callers
            // need not check it for null.
            info.zonesList = list;
            cityList.add(info);
        }
    }
}
