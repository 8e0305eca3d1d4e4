/*
 * Click handler for one ad in a list. It reports a click event and then starts downloading and
 * installing the ad's APK, passing along the list position that the ApkDownloadListener callbacks
 * take.
 */
package cn.ralrinor.exchange;

import android.content.Context;
import android.view.View;

import cn.ralrinor.analytics.prefs.ApkInstaller;
import cn.ralrinor.analytics.prefs.Logger;
import cn.ralrinor.exchange.event.AdEventReporter;

public class ExchangeOnClickLinstener implements View.OnClickListener{

	Context context;
	Ad ad;
	int position;
	ApkDownloadListener downloadListener;

	public ExchangeOnClickLinstener(Context context,int position,Ad ad,ApkDownloadListener downloadListener){
		this.context = context;
		this.ad = ad;
		Logger.log("ExchangeOnClickLinstener",ad.toString());
		this.position = position;
		this.downloadListener = downloadListener;
	}

	@Override
	public void onClick(View v) {
		// report the click event (3), then start the download
		AdEventReporter.reportClick(context,ad,3);
		// The report goes out before the download call, and both run on each click, so every click
		// sends one click event.
		ApkInstaller.downloadAndInstall(context,position,ad,downloadListener,ad.getDown_url());
	}

}
