/*
 * Builds CityInfo entries from the citys array of the data object. Each city gets a zone list that
 * starts with an all-city entry, followed by the zones from the response.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CityInfo;
import com.rennetor.entity.CityZoneInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityParser extends JsonParser {
    public ArrayList<CityInfo> citys;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null)
        {
            return;
        }
        JSONObject root = json.optJSONObject("data");
        if (root == null || (!root.has("citys")))
        {
            return;
        }
        JSONArray cityArr = root.optJSONArray("citys");
        if (cityArr != null)
        {
            citys = new ArrayList<CityInfo>();
            for (int i = 0; i < cityArr.length(); i++)
            {
                CityInfo city = new CityInfo();
                // getJSONObject and getString throw JSONException when an element is not an object
                // or city_cn is missing. The exception leaves parser with citys holding only the
                // cities read so far.
                JSONObject obj = cityArr.getJSONObject(i);
                city.cityName = obj.getString("city_cn");
                city.cityId = obj.optInt("city_id", 301);
                JSONArray zoneArr = obj.optJSONArray("zones");
                CityZoneInfo allinfo = new CityZoneInfo();
                // The synthetic 全城 entry with zid 0 is always at index 0, so a city with no zones
                // still has one selectable entry, and response zones start at index 1.
                allinfo.zoneCn = "全城";
                allinfo.zid = 0;
                ArrayList<CityZoneInfo> zones = new ArrayList<CityZoneInfo>();
                zones.add(allinfo);
                if (zoneArr != null && zoneArr.length() > 0)
                {
                    for (int j = 0; j < zoneArr.length(); j++)
                    {
                        CityZoneInfo info = new CityZoneInfo();
                        JSONObject zobj = zoneArr.optJSONObject(j);
                        info.zoneCn = zobj.optString("zone_cn");
                        info.zid = zobj.optInt("zone_id", 0);
                        zones.add(info);
                    }
                }
                city.childCitys = zones;
                citys.add(city);
            }
        }

    }

}
