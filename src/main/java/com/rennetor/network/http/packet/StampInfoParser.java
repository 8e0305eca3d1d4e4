/*
 * Converts the data array of a response into stampList, one StampBaseInfo per entry, with its id
 * from stamp_id and its name from the stamp key.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.StampBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampInfoParser extends JsonParser{
    
    /**
     * Null until a call finds data as an array; an empty array yields an empty list, and a missing
     * stamp_id reads as 0.
     */
    public ArrayList<StampBaseInfo> stampList;

    @Override
    public void parser(JSONObject result) throws Exception {
        if(result != null){
            if(result.has("data")){
                JSONArray stampArray = result.optJSONArray("data");
                if(stampArray != null){
                    stampList = new ArrayList<StampBaseInfo>();
                    for(int i=0;i<stampArray.length();i++){
                        JSONObject stampObj = stampArray.optJSONObject(i);
                        StampBaseInfo info = new StampBaseInfo();
                        info.stampId = stampObj.optLong("stamp_id");
                        info.stampName = stampObj.optString("stamp");
                        stampList.add(info);
                    }
                }
            }
        }
    }


}
