/*
 * Entry point for requesting ads. It checks that the host app has the exchange activity and that a
 * uuid is stored, then passes the request to AdRequester.
 */
package cn.ralrinor.exchange;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.ralrinor.analytics.prefs.AnalysisPrefs;
import cn.ralrinor.analytics.prefs.AppUtils;

public class ExchangeManager {

	/**
	 * Requests the ad list; errors are swallowed.
	 * @param context
	 */
	public void getAdlist(Context context,AdListener adListener) {
		// Each failed check throws, and the catch below discards the exception. On those paths the
		// listener gets no callback at all; only the AdRequester path reaches it.
		try {
			if (AppUtils.hasExchangeActivity(context)) {
				if (adListener == null && context == null) {
					Log.e("AdExchangeManager", "adListener == null && context == null");
					throw new NullPointerException("adListener == null && context == null");
				} else if (TextUtils.isEmpty(AnalysisPrefs.getUuid(context))) {
					Log.e("AdExchangeManager", "Not Init,use AduuAgent init()");
					throw new NullPointerException("Not Init,use AduuAgent init()");
				} else {
					AdRequester.requestAds(context, adListener);
				}
			} else {
				throw new NullPointerException("error with using activity->cn.ralrinor.exchange.ExchangeActivity");

			}
		} catch (Exception e) {

		}
	}

}
