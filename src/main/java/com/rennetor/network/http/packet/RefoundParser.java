/*
 * Builds a RefoundInfo from a refund response: the "data" object's "reasons" and "refunds" arrays
 * become two lists of Refound entries, and its "msg" and "ret" strings are copied alongside.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.Refound;
import com.rennetor.entity.RefoundInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefoundParser extends JsonParser{
	public RefoundInfo refoundInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			refoundInfo = new RefoundInfo();
			// Both lists start empty, so a missing array leaves an empty list rather than null.
			refoundInfo.reasons = new ArrayList<Refound>();
			refoundInfo.refunds = new ArrayList<Refound>();
			
			JSONObject dataJson = json.optJSONObject("data");
			
			JSONArray reasons = dataJson.optJSONArray("reasons");
			if (reasons != null) {
				for (int i = 0; i < reasons.length(); i ++) {
					Refound refound = new Refound();
					// getString throws JSONException when "reason" or "reason_id" is absent, which
					// ends the parse through the declared throws clause.
					refound.reason = reasons.getJSONObject(i).getString("reason");
					refound.reason_id = reasons.getJSONObject(i).getString("reason_id");
					refoundInfo.reasons.add(refound);
				}
			}
			
			JSONArray refunds = dataJson.optJSONArray("refunds");
			if (refunds != null) {
				for (int i = 0; i < refunds.length(); i ++) {
					Refound refound = new Refound();
					// "refund" and "remark" are required in the same way, while a missing
					// refund_method_id becomes 0 through optInt.
					refound.refund = refunds.getJSONObject(i).getString("refund");
					refound.refund_method_id = refunds.getJSONObject(i).optInt("refund_method_id");
					refound.remark = refunds.getJSONObject(i).getString("remark");
					refoundInfo.refunds.add(refound);
				}
			}
			
			refoundInfo.msg = dataJson.optString("msg");
			refoundInfo.ret = dataJson.optString("ret");
		}
	}

}
