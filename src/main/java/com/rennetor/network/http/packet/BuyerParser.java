/*
 * Parses a buyer appointment response into four views of its data object: the available dates,
 * buyer profiles keyed by buyer key, appointment time rules, and per-date spare time slots that
 * list user ids. Each section is read on its own, so a missing section leaves its list null while
 * the others still fill. Nested objects are walked with their key iterators, so entries follow the
 * iteration order of the org.json objects.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.DayInfo;
import com.rennetor.entity.MyBuySelectInfo;
import com.rennetor.entity.MyBuySelectInfo2;
import com.rennetor.entity.MyBuyerInfo;
import com.rennetor.entity.SpareTimeInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/*******
 * 
 * 买手详情信息 包括空闲时间选择等信息
 *
 *******/
public class BuyerParser extends JsonParser {
    public ArrayList<String> dates = null;
    public ArrayList<MyBuySelectInfo> buyers;
    public ArrayList<DayInfo> dateRule;
    public ArrayList<MyBuySelectInfo2> spares;
    /**
     * Holds the key iterator of appoint_rules after parsing, already exhausted by the loop below.
     */
    Iterator<String> keys = null;
    /**
     * Stays an empty string until a data object is parsed; then it holds img_url, which is also
     * empty if that key is missing.
     */
    public String url = "";

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || !json.has("data")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        if(data != null) {
            url = data.optString("img_url");
            /*** 时间列表************/
            JSONArray dateArr = data.optJSONArray("dates");
            // dates stays null both when the array is missing and when it is empty.
            if (dateArr != null && dateArr.length() > 0) {
                dates = new ArrayList<String>();
                for (int i = 0; i < dateArr.length(); i++)
                {
                    String date = dateArr.optString(i);
                    dates.add(date);
                }
            }
        }
        /***    买手*******/
        JSONObject user = data.optJSONObject("buyers");
        Iterator<String> uu = user == null ? null : user.keys();
        // buyers is created as soon as the buyers object exists, so an empty object gives an empty
        // list rather than null.
        if (uu != null) {buyers = new ArrayList<MyBuySelectInfo>();}
        while (uu != null && uu.hasNext()) {
            String userkey = uu.next();
            JSONObject u = user.optJSONObject(userkey);
            if (u != null) {
                MyBuySelectInfo ms = new MyBuySelectInfo();
                MyBuyerInfo us = new MyBuyerInfo();
                // The same id key fills both uid as a long and id as an int.
                us.uid = u.optLong("id");//uid
                us.id = u.optInt("id");//id
                us.name = u.optString("name");
                us.cityid = u.optInt("city_id");
                us.star = u.optInt("stars");
                // oprice fills price, while price fills disPrice.
                us.price = u.optInt("oprice");
                us.disPrice = u.optInt("price");
                us.logoUrl = u.optString("img_url");
                us.mobile = u.optString("mobile");
                us.desc = u.optString("description");//描述
                ms.buys = us;
                ms.key = userkey;
                buyers.add(ms);
            }
        }
        /*************时间*********/
        JSONObject ru = data.optJSONObject("appoint_rules");
        if (ru != null) {
            dateRule = new ArrayList<DayInfo>();
            ru.keys();
            keys = ru.keys();
            while (keys != null && keys.hasNext()){
                String ruleKey = keys.next();
                JSONObject ruchild = ru.optJSONObject(ruleKey);
                if(ruchild != null){
                    DayInfo day = new DayInfo();
                    day.from = ruchild.optString("from");
                    day.text = ruchild.optString("text");
                    day.to = ruchild.optString("to");
                    day.key = ruleKey;
                    dateRule.add(day);
                }
            }
        }
        JSONObject spare = data.optJSONObject("spare_time");
        if (spare != null) {
            Iterator<String> spareKeys = spare.keys();
            spares = new ArrayList<MyBuySelectInfo2>();
            while (spareKeys != null && spareKeys.hasNext()) {
                String dateKey = spareKeys.next();
                JSONObject spare1 = spare.optJSONObject(dateKey);
                // A date key whose value is not an object gets no iterator and no
                // MyBuySelectInfo2, and the empty-list check below then skips it.
                Iterator<String> spare1Keys = spare1 == null ? null : spare1.keys();
                MyBuySelectInfo2 s2 = null;
                if(spare1 != null) {
                    s2 = new MyBuySelectInfo2();
                    s2.key = dateKey;
                }
                ArrayList<SpareTimeInfo> stps = new ArrayList<SpareTimeInfo>();
                while (spare1Keys != null && spare1Keys.hasNext()) {
                    String spare1key = spare1Keys.next();
                    JSONArray uspare = spare1.optJSONArray(spare1key);
                    // Slot keys with a missing or empty id array are dropped; for example {"9":
                    // ["1","2"], "10": []} keeps only slot 9 with ids 1 and 2.
                    if(uspare !=null && uspare.length()>0){
                        String[] ids = new String[uspare.length()];
                        for (int j = 0; j < uspare.length(); j++) {
                            ids[j] = uspare.optString(j);//是用户id
                        }
                        SpareTimeInfo stp = new SpareTimeInfo();
                        stp.key = spare1key;
                        stp.UserIds = ids;
                        stps.add(stp);
                    }
                }
                // Getting past this check requires a non-empty stps, which means spare1 was an
                // object, so s2 is never null here. Dates with no usable slots are left out of
                // spares.
                if(stps == null || stps.size() == 0){
                    continue;
                }
                s2.dateSpares = stps;
                spares.add(s2);
            }
        }


    }

    public MyBuySelectInfo2 parserBuyer(JSONArray buys,String key){
        return null;
    }

}
