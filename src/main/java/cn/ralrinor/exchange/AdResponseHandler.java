/*
 * Turns the server reply to an ad request into listener events. Each call to onSuccess or
 * onFailure ends with a finish event, whether the outcome is success or failure.
 */
package cn.ralrinor.exchange;

import cn.ralrinor.analytics.network.ResultCallback;
import cn.ralrinor.analytics.prefs.AppUtils;
import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.exchange.dispatch.AdEvent;
import cn.ralrinor.exchange.dispatch.AdEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

class AdResponseHandler implements ResultCallback {
	private final AdListener listener;

	AdResponseHandler(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFailure() {
		// Handles both transport failures and replies that cannot be parsed, and always reports
		// code 404.
		AdEventDispatcher.dispatch(listener, AdEvent.onReceiveFail, null, 404, "http date is error");
		AdEventDispatcher.dispatch(listener, AdEvent.finish, null, 0, null);
	}

	@Override
	public void onSuccess(String result) {
		Logger.log("onPostExecute", result);
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			onFailure();
			return;
		}
		String code = AppUtils.getStringOrEmpty(json, "c");
		// The "c" field carries the status, and "0" means the ads are parsed and delivered. Any
		// other numeric string becomes the error code with the "msg" text; for example, "c":"3"
		// gives onReceiveFail(3, msg). A non-numeric code goes to onFailure, which dispatches
		// finish itself, so the returns skip the final dispatch.
		if (code.equals("0")) {

			AdList adsList = AdRequester.parseAdList(json);

			AdEventDispatcher.dispatch(listener, AdEvent.onReceiveSuccess, adsList, 0, null);

		} else {
			int errorCode;
			try {
				errorCode = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				onFailure();
				return;
			}
			AdEventDispatcher.dispatch(listener, AdEvent.onReceiveFail, null, errorCode, AppUtils.getStringOrEmpty(json, "msg"));
		}
		AdEventDispatcher.dispatch(listener, AdEvent.finish, null, 0, null);
	}

	@Override
	public void onStart() {

	}

}
