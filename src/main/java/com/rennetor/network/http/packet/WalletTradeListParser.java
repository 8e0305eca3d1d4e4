/*
 * Turns the profits array inside a response's data object into walletList, one WalletTradeItemInfo
 * per entry. Each entry's submit_time is used twice: passed with the pattern yyyy/MM to TimeUtil
 * for submitTime, and kept raw as last_modify_time.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.WalletTradeItemInfo;
import com.rennetor.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletTradeListParser extends JsonParser {

    /**
     * Stays null when data is missing or profits is empty; a non-empty profits array gives a list
     * of the same length.
     */
    public ArrayList<WalletTradeItemInfo> walletList = null;

    @Override
    public void parser(JSONObject result) throws Exception {
        if (result != null && result.has("data")) {
            // getJSONObject and getJSONArray throw a JSONException when data is not an object or
            // profits is missing, so such a response fails the call instead of leaving walletList
            // null.
            JSONObject data =result.getJSONObject("data");
            JSONArray larray = data.getJSONArray("profits");
            if(larray!=null&&larray.length()>0){
                walletList = new ArrayList<WalletTradeItemInfo>();
                for(int i=0;i<larray.length();i++){
                    JSONObject obj = larray.getJSONObject(i);
                    WalletTradeItemInfo info = new WalletTradeItemInfo();
                    info.logid = obj.optString("log_id");
                    // act_type is stored in type and act_desc in desc.
                    info.point_type = obj.optInt("point_type");
                    info.type = obj.optInt("act_type");
                    info.desc = obj.optString("act_desc");
                    info.status = obj.optInt("status");
                    info.shopName = obj.optString("shop_name");
                    info.submitTime =TimeUtil.dateFormatToString(obj.optString("submit_time"), "yyyy/MM");
                    if(info.status==WalletTradeItemInfo.STATUS_PASS){
                        info.point = obj.optDouble("point",0);
                    }else{
                        info.point = obj.optDouble("point",0);
                    }
                    info.relatedId = obj.optString("related_id");
                    info.trallyId = obj.optString("trally_id");
                    info.last_modify_time=obj.optString("submit_time");
                    walletList.add(info);
                }
            }
        }
    }

}
