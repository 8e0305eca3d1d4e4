/*
 * Settings screen with four rows: a data-saving toggle, cache clearing, checking for a new version
 * and opening the terms page. The toggle and the "is_save_trafic" preference are kept in step both
 * ways: the row click flips the preference and posts the new state through the static handler, and
 * the toggle's own listener writes the preference again and logs an analytics event. The version
 * check goes through the shared HTTP manager; its reply comes back in onSuccessful, which may open
 * the update dialog, and the upgrade button in that dialog either installs an APK already
 * downloaded or starts DownloadService.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.VersionInfo;
import com.rennetor.methods.CacheManage;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CheckNewVersionParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.service.DownloadService;
import com.rennetor.ui.activity.HandlerOutsideIntentActivity;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends NetActivity implements View.OnClickListener, UICallBack {
	/**
	 * 检查版本更新请求
	 */
	private static final int REQUEST_CHECK_NEW_VERSION = 0;

	private TextView sizeTv;

	/**
	 * Static so that setOpenSaveTrafic and the static handler can reach the toggle without an
	 * instance; it stays null until initView has run.
	 */
	private static ToggleButton mTogBtn;
	private TextView versionTextView;

	Dialog dd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		setTitleView("设置", null);

		findViewById(R.id.tv_check_version).setOnClickListener(this);
		findViewById(R.id.tv_save_traffic).setOnClickListener(this);
		findViewById(R.id.tv_clear).setOnClickListener(this);
		findViewById(R.id.tv_user_rules).setOnClickListener(this);

		versionTextView = (TextView) findViewById(R.id.versionTextView);
		try {
			String versionStr = Utils.getBaseAppVersionName(this);
			int index = versionStr.lastIndexOf(".");
			versionTextView.setText(versionStr.substring(0, index));
		} catch (Exception e) {
			e.printStackTrace();
			versionTextView.setVisibility(View.INVISIBLE);
		}
		sizeTv = (TextView) findViewById(R.id.tv_cache_size);
		// Without external storage the label always reads "0.00M"; otherwise it shows the cache
		// manager's size followed by "M".
		setSizeMsg();

		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		boolean is_open = PrefManager.getPrefBoolean("is_save_trafic",
				false);
		// Checking the box before the listener is attached keeps the initial state from writing
		// the preference or logging an event.
		mTogBtn.setChecked(is_open);

		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = manager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (!wifi.isConnected()) {
					}
					PrefManager.setPrefBoolean(
							"is_save_trafic", true);
					// 友盟
					MobclickAgent.onEvent(SettingActivity.this,
							"lowflowcontrol_3");
				} else {
					PrefManager.setPrefBoolean(
							"is_save_trafic", false);

					// 友盟埋点
					MobclickAgent.onEvent(SettingActivity.this,
							"lowflowcontrol_4");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_save_traffic:
				// The preference is written at once, but the toggle is only updated later through
				// the handler message; its listener then writes the same value again and logs the
				// on/off event.
				boolean is_open = PrefManager.getPrefBoolean(
						"is_save_trafic", false);
				if (is_open) {
					setOpenSaveTrafic(false);
					PrefManager.setPrefBoolean("is_save_trafic", false);
				} else {
					setOpenSaveTrafic(true);
					PrefManager.setPrefBoolean("is_save_trafic", true);

				}
				break;
			case R.id.tv_clear:
				MobclickAgent.onEvent(this, "mine_10");
				dialog=OptionDialog.showSingleDialog(SettingActivity.this, "提示",
						"确定清除全部缓存？", "立即清除", "再想一想",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// The size label is refreshed only after clearCache returns,
								// because clearing runs on this thread between showing and
								// dismissing the progress dialog.
								dialog.dismiss();
								showProgressDialog("清除缓存...");
								clearCache();// 清楚缓存
								dismissDialog();
								setSizeMsg();
							}
						},new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialog.dismiss();
							}
						});
				break;

			case R.id.tv_check_version:
				ToastUtil.showShort("检查更新中...");
				// The result comes back asynchronously in onSuccessful or onNetError under the
				// token REQUEST_CHECK_NEW_VERSION.
				getUpdateData();
				LogUtil.show("channel:" + Utils.geMateData(this, "UMENG_CHANNEL"));
				break;

			case R.id.tv_user_rules:
				MWebViewActivity.startWebView(this, "服务条款",
						"http://api.app.example/help/legal.html?");
				break;
			default:
				break;
		}
	}

	private void clearCache() {
		CacheManage.instance().clearAll();
	}

	public void setSizeMsg() {
		String sizeStr;
		if (FileUtil.isHasSdcard()) {
			sizeStr = CacheManage.instance().getSize() + "M";
		} else {
			sizeStr = "0.00M";
		}
		sizeTv.setText(sizeStr);
	}

	private void getUpdateData() {
		GApp.instance().getWtHttpManager().checkNewVersion(this, REQUEST_CHECK_NEW_VERSION);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The loading dialog is dismissed before anything else, so it also closes when the reply
		// is a failure and the method returns early.
		dismissDialog();
		if (!(resultData != null && resultData.isSuccess())) {
			return;
		}
		switch (token) {
			case REQUEST_CHECK_NEW_VERSION:
				if (resultData != null && resultData.isSuccess()) {
					CheckNewVersionParser parser = (CheckNewVersionParser)resultData.inflater();
					VersionInfo versionInfo = parser.versionInfo;
					// Any nonzero update value enters this branch, but showUpdateDialog only
					// displays a dialog when the value is 1. A forced update stores the raw reply
					// under "MainActivityUpdate", and a non-forced one deletes that entry; either
					// step happens only when an SD card is present.
					if (versionInfo != null && versionInfo.update != 0) {
						showUpdateDialog(versionInfo);

						if (versionInfo.isForce) {
							if (FileUtil.isHasSdcard()) {
								CacheFileUtil.saveCache("MainActivityUpdate",
										resultData.getDataStr());
							}
						} else {
							if (FileUtil.isHasSdcard()) {
								CacheFileUtil.deleteCache("MainActivityUpdate");
							}
						}
					} else {
						ToastUtil.showShort("当前已是最新版本~！");
					}
				}
				break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
						   int token) {
		ToastUtil.showLong("请连接网络！");
		dismissDialog();
		// On 401 the login screen is opened with request code 10, after the generic network
		// message has been shown.
		if (responseCode == 401) {
			LoginActivity.startLoginActivity(this, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The resultCode argument is passed on as the request code of startActivityForResult.
	 */
	public static void startActivity(Activity activity, int resultCode) {
		Intent it = new Intent(activity, SettingActivity.class);
		activity.startActivityForResult(it, resultCode);
	}

	@Override
	public void onRetryClick() {

	}

	/**
	 * Message what 0 carries a Boolean in obj and sets the toggle. Calling setChecked also fires
	 * the toggle's change listener, so the preference and the analytics event follow.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mTogBtn.setChecked((Boolean) msg.obj);
			}
		}
	};

	/**
	 * Does nothing when the toggle has not been created yet. A change arriving before initView is
	 * therefore lost, but the preference read in initView still gives the right state.
	 */
	public static void setOpenSaveTrafic(boolean is_open) {
		if (mTogBtn != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = is_open;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 显示新版本更新提示
	 * @param versionInfo
	 */
	private void showUpdateDialog(final VersionInfo versionInfo) {
		// Skipped while a download is already running, and unless update equals exactly 1.
		if (!DownloadService.isServiceRunning() && versionInfo != null && versionInfo.update == 1) {
			try {
				AlertDialog updateDialog = new AlertDialog.Builder(this)
						.setTitle("有新版本")
						.setMessage(versionInfo.updateMsg)
						.setPositiveButton("升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// On API level 11 or lower the APK URL is simply handed to an
								// ACTION_VIEW intent.
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
									Intent it = new Intent(Intent.ACTION_VIEW, Uri
											.parse(versionInfo.url));
									startActivity(it);
								} else {
									String filePath = DownloadService.getLocalPathByUrl(versionInfo.url);
									String lastFinishPath = PrefManager.getPrefString(
											"pref.new.ver.app.finish.local.path", "");
									File file = new File(filePath);
									boolean exists = file.exists();
									boolean available = Utils.isApkAvailable(filePath);
									// An install is started only when the saved "finished" path
									// matches this URL's local path and that file exists and
									// passes the APK check; otherwise the download service fetches
									// it again with the URL and version extras.
									if (lastFinishPath.equals(filePath) && exists
											&& available) {
										HandlerOutsideIntentActivity.startInstallNewApp(
												SettingActivity.this, filePath);
									} else {
										Intent intent = new Intent(SettingActivity.this,
												DownloadService.class);
										intent.putExtra("url", versionInfo.url);
										intent.putExtra("version", versionInfo.version);
										SettingActivity.this.startService(intent);
									}
								}

								// For a forced update the screen closes after either button; the
								// dialog also cannot be cancelled with Back or by touching outside
								// it.
								if (versionInfo.isForce) {
									finish();
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								if (versionInfo.isForce) {
									finish();
								}
							}
						}).create();
				updateDialog.setCancelable(!versionInfo.isForce);
				updateDialog.setCanceledOnTouchOutside(versionInfo.isForce ? false : true);
				updateDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
