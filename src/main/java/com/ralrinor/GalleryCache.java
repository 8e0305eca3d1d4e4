/*
 * Holds a grid row's image and progress views, looking each one up in the row only on first
 * request.
 */
package com.ralrinor;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rennetor.R;

public class GalleryCache {
	private ImageView img_detail;
	private ProgressBar bar_detail;
	private View baseView;

	public GalleryCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImg_detail() {
		// Lazy lookup means findViewById runs at most once per row view.
		if (img_detail == null) {
			img_detail = (ImageView) baseView.findViewById(R.id.img_detail);
		}
		return img_detail;
	}

	public ProgressBar getBar_detail() {
		if (bar_detail == null) {
			bar_detail = (ProgressBar) baseView.findViewById(R.id.bar_detail);
		}
		return bar_detail;
	}
}
