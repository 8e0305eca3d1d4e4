/*
 * Sends one ad event per call. sendEvent turns the ad id, item id and event code into request
 * parameters, adds the shared app parameters, and posts them with AsyncRequestSender. The reply
 * goes to an EventResponseHandler.
 */
package cn.ralrinor.exchange.event;

import android.content.Context;

import cn.ralrinor.analytics.network.impl.AsyncRequestSender;
import cn.ralrinor.analytics.prefs.AppUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/** 
 * @category 向服务器发送用户对广告的操作，通过AsyncRequestSender实现
 * 
 */
public class AdEventSender {
	
	public static void sendEvent (Context context,String adId,String itemId,int event){
		ArrayList<BasicNameValuePair> params  = null;
			params = buildParams(context, adId, itemId, event);
			String url = "http://ads.example/ad/event?";
			AsyncRequestSender task = new AsyncRequestSender();
			task.send(url, params, 0, new EventResponseHandler());
			
	}
	
	/**
	 * The event code is sent as a decimal string, so 3 becomes "3". AppUtils.buildParams appends
	 * the remaining fields after the three ad fields. Any exception discards the list and returns
	 * null, which sendEvent passes on unchanged.
	 */
	private static ArrayList<BasicNameValuePair> buildParams(Context context, String adId,String itemId,int event) {
		ArrayList<BasicNameValuePair> params = null;
		try {
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ad_id", adId));
			params.add(new BasicNameValuePair("item_id", itemId));
			params.add(new BasicNameValuePair("ad_event", event+""));
			AppUtils.buildParams(context, params);
		} catch (Exception e) {
			params = null;
		}
		return params;
	}
}
