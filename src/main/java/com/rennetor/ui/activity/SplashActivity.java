/*
 * Shows the splash screen. It fades in the background and logo and shows the app version. After
 * one second it opens MainActivity with a custom transition and finishes itself, and back presses
 * are ignored while it waits.
 */
package com.rennetor.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.utils.Utils;

public class SplashActivity extends BaseActivity {

	private TextView verTextView;
	
	private ImageView iv_splash_bg;
	private Bitmap bitmap;
	private LinearLayout ll_logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ll_logo=(LinearLayout) findViewById(R.id.ll_logo);
		iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_blur);
		alpha(iv_splash_bg);
		alpha(ll_logo);

		verTextView = (TextView) findViewById(R.id.verTextView);

		try {
			String versionStr = Utils.getBaseAppVersionName(this);
			// Drops the last dot-separated part of the version name, so "2.3.1" shows as "V2.3". A
			// name with no dot makes substring throw, and the catch hides the label.
			int index = versionStr.lastIndexOf(".");
			verTextView.setText("V" + versionStr.substring(0, index));
		} catch (Exception e) {
			e.printStackTrace();
			verTextView.setVisibility(View.INVISIBLE);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.splash_in_anim, R.anim.splash_out_anim);
				finish();
			}
		}, 1000L);
	}

	/**
	 * Fades the view from transparent to opaque over 700 ms, and fill-after keeps it opaque once
	 * the animation ends.
	 */
	public void alpha(View view) {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(700);
		aa.setRepeatCount(0);
		aa.setFillAfter(true);
		aa.setRepeatMode(Animation.REVERSE);
		view.startAnimation(aa);
	}
	/**
	 * Empty, so pressing back cannot leave before MainActivity starts.
	 */
	@Override
	public void onBackPressed() {
	}

}
