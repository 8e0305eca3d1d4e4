/*
 * Receives the reply to an ad event, logs the raw result and reads its "c" code. Failures, starts
 * and both code outcomes trigger no further action.
 */
package cn.ralrinor.exchange.event;

import cn.ralrinor.analytics.network.ResultCallback;
import cn.ralrinor.analytics.prefs.AppUtils;
import cn.ralrinor.analytics.prefs.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class EventResponseHandler implements ResultCallback {
	@Override
	public void onFailure() {
		
	}

	@Override
	public void onSuccess(String result) {
		Logger.log("EventHttpManager", result);
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
		}
		String code = AppUtils.getStringOrEmpty(json, "c");
		if (code.equals("0")) {
			
		} else {
		}
	}

	@Override
	public void onStart() {

	}

}
