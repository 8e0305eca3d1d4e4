/*
 * Holds one list row's view and looks up each child widget by id the first time its getter is
 * called, caching it in a field so later binds of the recycled row skip findViewById.
 * AppAdListAdapter keeps one instance in each row's tag.
 */
package com.ralrinor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.R;

public class AppAdsListCache {
	private View infoView;

	private ImageView appicon;
	private TextView appname;
	private TextView appdetail;
	private TextView appsize;
	private RelativeLayout lItem;
	private Button downLoadBtn;
	private ProgressBar progressBar;

	public AppAdsListCache(View baseView) {
		infoView = baseView;
	}

	public ImageView getAppicon() {
		// Lookups are lazy; an id that is not found leaves the field null, so the lookup is
		// repeated on the next call.
		if (appicon == null) {
			appicon = (ImageView) infoView.findViewById(R.id.appicon);
		}
		return appicon;
	}

	public TextView getAppname() {

		if (appname == null) {
			appname = (TextView) infoView.findViewById(R.id.appname);
		}
		return appname;
	}

	public TextView getAppdetail() {

		if (appdetail == null) {
			appdetail = (TextView) infoView.findViewById(R.id.appdetail);
		}
		return appdetail;
	}
	public Button getDownLoadBtn() {

		if (downLoadBtn == null) {
			downLoadBtn = (Button) infoView.findViewById(R.id.downLoadBtn);
		}
		return downLoadBtn;
	}
	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) infoView.findViewById(R.id.progressBar);
		}
		return progressBar;
	}
	
	public TextView getAppsize() {
		if (appsize == null) {
			appsize = (TextView) infoView.findViewById(R.id.appSize);
		}
		return appsize;
	}
	public RelativeLayout getlItem() {
		if (lItem == null) {
			lItem = (RelativeLayout) infoView.findViewById(R.id.lItem);
		}
		return lItem;
	}

	

	
}
