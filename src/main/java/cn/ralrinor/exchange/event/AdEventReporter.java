package cn.ralrinor.exchange.event;

import android.content.Context;

import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.exchange.Ad;

public class AdEventReporter {
	/**
	 * Logs the event and sends it to the server.
	 * @param context
	 * @param ad
	 * @param eventType
	 */
	public static void reportClick(Context context, Ad ad,int eventType) {
		Logger.log( "DDDDDDDDDDDDDDDD"+eventType,"ad_event" + eventType);
		AdEventSender.sendEvent(context, ad.getAd_id(), ad.getItem_id(), eventType);
	}
}
