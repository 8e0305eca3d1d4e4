/*
 * Builds an ad request from position and device parameters, sends it asynchronously, and turns the
 * JSON reply into an AdList. requestAds first dispatches a start event to the listener through
 * AdEventDispatcher. With no stored uuid it then fails at once. Otherwise it hands the request to
 * AsyncRequestSender with an AdResponseHandler, which later calls parseAdList. parseAdList uses
 * parseAd to map each JSON object onto an Ad.
 */
package cn.ralrinor.exchange;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.analytics.network.impl.AsyncRequestSender;
import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.prefs.AppUtils;
import cn.ralrinor.analytics.prefs.DeviceInfo;
import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.exchange.dispatch.AdEvent;
import cn.ralrinor.exchange.dispatch.AdEventDispatcher;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequester {
	/**
	 * Reads the "adList" array and parses its elements in order. Any exception, such as a missing
	 * key or a non-object element, stops the loop but still returns the ads parsed so far. An
	 * absent array therefore gives an empty list, not null.
	 */
	protected static AdList parseAdList(JSONObject json) {
		AdList adsList = new AdList();

		try {
			JSONArray adListJson = json.getJSONArray("adList");

			Logger.log("json2AdList", ""+adListJson.length());
			for (int i = 0; i < adListJson.length(); i++) {
				adsList.add(parseAd(adListJson.getJSONObject(i)));
			}
		} catch (Exception e) {

		}

		return adsList;
	}

	/**
	 * Six request fields are added first, then AppUtils.buildParams appends its own entries to the
	 * same list. If any step throws, the whole list is dropped and null is returned instead of a
	 * partial list.
	 */
	private static ArrayList<BasicNameValuePair> buildParams(Context context, int pos_type, int pos_w, int pos_h) {
		ArrayList<BasicNameValuePair> params = null;
		try {
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("pos_type", Integer.toString(pos_type)));
			params.add(new BasicNameValuePair("pos_w", pos_w + ""));
			params.add(new BasicNameValuePair("pos_h", pos_h + ""));
			params.add(new BasicNameValuePair("cid",DeviceInfo.getCellInfo(context).cellId +""));
			params.add(new BasicNameValuePair("lac", DeviceInfo.getCellInfo(context).locationAreaCode+""));
			params.add(new BasicNameValuePair("net_type", DeviceInfo.getNetworkType(context)));
			AppUtils.buildParams(context, params);
			
		} catch (Exception e) {
			params = null;
		}
		return params;
	}

	public static void requestAds(Context context, AdListener listener) {
		// Start is dispatched before any check, so it reaches the listener on both branches. The
		// uuid branch dispatches its own finish here. The request branch relies on
		// AdResponseHandler for the finish.
		AdEventDispatcher.dispatch(listener, AdEvent.start, null, 0, null);
		if (TextUtils.isEmpty(AnalysisPrefs.getUuid(context))) {
			AdEventDispatcher.dispatch(listener, AdEvent.onReceiveFail, null, 0, "uuid is null");
			AdEventDispatcher.dispatch(listener, AdEvent.finish, null, 0, null);
		} else {
			// Every ad request uses pos_type 5 with width and height 0.
			ArrayList<BasicNameValuePair> params = buildParams(context, 5, 0, 0);
			String url = "http://ads.example/ad/get?";
			AsyncRequestSender task = new AsyncRequestSender();
			task.send(url, params, 0, new AdResponseHandler(listener));
		}
	}

	/**
	 * Each field is read with AppUtils.getStringOrEmpty, using snake_case JSON keys that match the
	 * setter names; for example "app_name" goes to setApp_name and "user_num" to setUser_num.
	 */
	private static Ad parseAd(JSONObject jsonObject) {
		Ad ad = new Ad();
		final String adId = AppUtils.getStringOrEmpty(jsonObject, "ad_id");
		final String itemId = AppUtils.getStringOrEmpty(jsonObject, "item_id");
		final String  company = AppUtils.getStringOrEmpty(jsonObject,"company");
		final String disTime = AppUtils.getStringOrEmpty(jsonObject,"dis_time");
		final String detail = AppUtils.getStringOrEmpty(jsonObject,"detail");
		final String pname = AppUtils.getStringOrEmpty(jsonObject,"pname");
		final String vcode = AppUtils.getStringOrEmpty(jsonObject,"vcode");
		final String vname = AppUtils.getStringOrEmpty(jsonObject,"vname");
		final String appName = AppUtils.getStringOrEmpty(jsonObject,"app_name");
		final String simpleMemo = AppUtils.getStringOrEmpty(jsonObject,"simple_memo");
		final String icon = AppUtils.getStringOrEmpty(jsonObject,"icon");
		final String ver = AppUtils.getStringOrEmpty(jsonObject,"ver");
		final String size = AppUtils.getStringOrEmpty(jsonObject,"size");
		final String userNum = AppUtils.getStringOrEmpty(jsonObject,"user_num");
		final String image = AppUtils.getStringOrEmpty(jsonObject,"image");
		final String downUrl = AppUtils.getStringOrEmpty(jsonObject,"down_url");

		
		ad.setAd_id(adId);
		ad.setApp_name(appName);
		ad.setCompany(company);
		ad.setDetail(detail);
		ad.setDis_time(disTime);
		ad.setDown_url(downUrl);
		ad.setIcon(icon);
		ad.setImage(image);
		ad.setItem_id(itemId);
		ad.setPname(pname);
		ad.setSimple_memo(simpleMemo);
		ad.setSize(size);
		ad.setUser_num(userNum);
		ad.setVcode(vcode);
		ad.setVer(ver);
		ad.setVname(vname);
		return ad;
	}

}
