/*
 * Reads the points and days counts from a response's data object into a new SignInfo.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.SignInfo;

import org.json.JSONObject;

public class SignParser extends JsonParser{
    
    /**
     * Stays null unless data is present as an object; missing points or days become 0 through
     * optLong.
     */
    public SignInfo signInfo = null; 

    @Override
    public void parser(JSONObject result) throws Exception {
        if(result != null && !"".equals(result)){
            if(result.has("data")){
                JSONObject signobj = result.optJSONObject("data");
                if(signobj != null){
                    signInfo = new SignInfo();
                    signInfo.points = signobj.optLong("points");
                    signInfo.days = signobj.optLong("days");
                }
            }
        }
    }
}
