/*
 * Copies the data object of a cash record response field by field into a new CashInfo; info stays
 * null when data is missing or not an object.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.CashInfo;

import org.json.JSONObject;

public class CashInfoParser extends JsonParser {
    public CashInfo info = null;
    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || !json.has("data")) { return; }
        JSONObject obj = json.optJSONObject("data");
        if(obj != null) {
            info = new CashInfo();
            // Missing string keys become empty strings and missing numeric keys become 0, so a
            // partial record still yields a full CashInfo.
            info.tally_id = obj.optString("tally_id");
            info.trade_num = obj.optString("trade_num");
            info.uid = obj.optLong("uid");
            info.type = obj.optString("type");
            info.sid = obj.optLong("sid");
            info.credit = obj.optInt("credit");
            info.price = obj.optLong("price");
            info.cash_channel = obj.optString("cash_channel");
            info.account = obj.optString("account");
            info.name = obj.optString("name");
            info.contact = obj.optString("contact");
            info.email = obj.optString("email");
            info.address = obj.optString("address");
            info.submit_time = obj.optString("submit_time");
            info.update_time = obj.optLong("update_time");
            info.card_code = obj.optString("card_code");
            info.status = obj.optString("status");
            info.info = obj.optString("info");
            // The JSON key here is notice, not notice_info, while info comes from the key of the
            // same name.
            info.notice_info = obj.optString("notice");
        }
    }

}
