/*
 * Activity that runs one install of a cached APK. Launched with action "A" and the extras ad_id,
 * item_id, file and a serializable CpaListener, onCreate builds an Ad, resolves the file through
 * FileUtils.getFile, and passes them to InstallHelper along with an InstallReceiver for package
 * broadcasts. On destroy the receiver is unregistered; if the APK's package is still not
 * installed, a click with code 8 is reported and onExecEnd is called. Back finishes it, and an
 * empty action finishes it.
 */
package cn.ralrinor.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.exchange.event.AdEventReporter;
import cn.ralrinor.analytics.prefs.ApkInstaller;
import cn.ralrinor.analytics.prefs.FileUtils;
import cn.ralrinor.analytics.prefs.Logger;

import java.io.File;

public class InstallActivity extends Activity {

	private CpaListener listener;

	private Context context = null;
	private InstallHelper installHelper;

	private Handler handler = null;
	private InstallReceiver receiver = null;

	private Intent intent = null;
	private String action = null;

	/**
	 * Only the last path component is kept, so "/a/b/x.apk" is looked up as "x.apk"; null is
	 * passed on unchanged.
	 */
	private File getCacheApkFile(String fileName) {
		if (fileName != null) {
			fileName = new File(fileName).getName();
		}
		return FileUtils.getFile(context, fileName);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, ActivityLocator
				.getActivityClass());
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Any result from an activity started by this one closes it; finish is tried again if the
	 * first call throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.debug("onActivityResult", resultCode + "");
		try {
			finish();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		try {
			handler = new Handler();
			context = this;

			intent = getIntent();
			action = intent.getAction();

			installHelper = new InstallHelper(context);

			// finish does not stop onCreate. With a null action, the equals below throws, and the
			// catch finishes again.
			if (TextUtils.isEmpty(action)) {
				finish();
			}

			if (action.equals("A")) {

				// Null when the extra is missing; every later use checks for that.
				listener = (CpaListener) intent
						.getSerializableExtra("cpaListener");

				Ad ad = new Ad();
				ad.setAd_id(intent.getExtras().getString("ad_id"));
				ad.setItem_id(intent.getExtras().getString("item_id"));

				File apkFile = getCacheApkFile(intent.getExtras()
						.getString("file"));

				// checkAndInstall registers this receiver only when it starts an install. In other
				// cases, unregisterReceiver in onDestroy throws, and the catch there absorbs it.
				receiver = new InstallReceiver(ad, listener);

				installHelper.checkAndInstall(ad, apkFile, handler, receiver,
						listener);

			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (action.equals("A")) {
				unregisterReceiver(receiver);

				File apkFile = getCacheApkFile(intent.getExtras()
						.getString("file"));
				// The package name is read from the APK again because onCreate keeps only the
				// listener and receiver.
				String packageName = ApkInstaller.getApkInfo(context, apkFile)
						.get("packageName");

				boolean isInstalled = ApkInstaller.isPackageInstalled(context,
						packageName);

				Ad ad = new Ad();
				ad.setAd_id(intent.getExtras().getString("ad_id"));
				ad.setItem_id(intent.getExtras().getString("item_id"));
				if (!isInstalled) {
					AdEventReporter.reportClick(context, ad, 8);

					if (listener != null) {
						listener.onExecEnd(context, ad);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is consumed on key down so that onKeyUp alone decides, and it finishes the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For action "A", coming back to this activity after leaving it closes it.
		if (action.equals("A")) {
			finish();
		}
		if (TextUtils.isEmpty(action)) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (TextUtils.isEmpty(action)) {
				finish();
			}
		} catch (Exception e) {

		}
	}
}
