/*
 * Shows a list of promoted apps fetched through ExchangeManager and keeps each entry's download
 * status current. onCreate requests the list. On success the ads become AppAdEnitity items with an
 * initial status, an AppAdListAdapter is bound, and DownloadThread is scheduled on a single-thread
 * executor. That loop recomputes every status, posts UPDATE to mHandler so the adapter refreshes
 * on the main thread, then sleeps 700 ms. onStop shuts the executor down, which interrupts the
 * loop, and onStart restarts it once the list has loaded.
 */
package com.ralrinor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.exchange.AdList;
import cn.ralrinor.exchange.AdListener;
import cn.ralrinor.exchange.ApkDownloadStatus;
import cn.ralrinor.exchange.ExchangeManager;

import com.rennetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExchangeActivity extends Activity {
	View nodataView;
	Context context;
	Handler handler;
	DownloadThread download;
	ScheduledExecutorService scheduler;
	List<AppAdEnitity> appAdEnitities;
	ListView appListView;
	LinearLayout layoutLoad;
	AppAdListAdapter appListAdapter;
	long lastUpdatedTime = 0;
	/**
	 * Message code the polling thread sends so mHandler knows to redraw the list.
	 */
	private final static int UPDATE = 1;
	/**
	 * 返回按钮
	 */
	ImageView btnBack;

	/**
	 * 此页面需调用 Exchange广告api onCreate中
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		layoutLoad = (LinearLayout) findViewById(R.id.load);
		nodataView = findViewById(R.id.noDataLayout);
		// The loading panel starts hidden; the request's onStart and onFinish callbacks show and
		// hide it.
		layoutLoad.setVisibility(View.GONE);
		download = new DownloadThread();
		context = this;
		appAdEnitities = new ArrayList<AppAdEnitity>();
		appListView = (ListView) findViewById(R.id.appList);
		TextView titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("精品推荐");
		btnBack = (ImageView) findViewById(R.id.backBtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeActivity.this.finish();
			}
		});
		// The ad request is made once per onCreate. Only its success callback fills appAdEnitities
		// and starts polling, while a failure just reveals the no-data view.
		Log.d("ExchangeDemo",
				"--------------------------------------------------->");
		// 获取广告api实例
		ExchangeManager manager = new ExchangeManager();
		// 直接获取列表
		manager.getAdlist(context, new AdListener() {

			@Override
			public void onStart() {

				Log.d("ExchangeDemo", "start");
				layoutLoad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {

				Log.d("ExchangeDemo", "finish");
				layoutLoad.setVisibility(View.GONE);
			}

			@Override
			public void onReceiveFail(int code, String msg) {

				Log.d("ExchangeDemo", "onReceiveFail" + msg + "---" + code);
					nodataView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceiveSuccess(AdList list) {
				Log.d("ExchangeDemo", "onReceiveSuccess");
				Log.d("ExchangeDemo", list.size() + "");
				for (Ad ad : list) {
					// A version code that cannot be parsed stays 0: "12" gives 12, while "1.2" or
					// null gives 0.
					int versionCode = 0 ;
					try {
						versionCode = Integer.parseInt(ad.getVcode());
					} catch (Exception e) {
					}
					Log.d("ExchangeDemo",
							ad.getIcon() + ad.getApp_name() + ad.getDetail()
									+ ad.getAd_id());
					appAdEnitities.add(new AppAdEnitity(ad.getIcon(), ad
							.getApp_name(), ad.getSimple_memo(), ad
							.getDown_url(), ad.getPname(), versionCode, ad
							.getVname(),ad.getUserNum(),ad.getSize()));

				}
				// Statuses are set for the whole list, including items from any earlier success,
				// so the first draw already shows them.
				for (int i = 0; i < appAdEnitities.size(); i++) {
					appAdEnitities.get(i).setStatus(
							new ApkDownloadStatus(context, appAdEnitities
									.get(i).getDownload_url(),
									appAdEnitities.get(i).getPackageName(),
									appAdEnitities.get(i).getVcode(),
									appAdEnitities.get(i).getVname())
									.getStatus());
				}
				appListAdapter = new AppAdListAdapter(context, appAdEnitities,
						appListView, list);
				appListView.setAdapter(appListAdapter);
				appListAdapter.notifyDataSetChanged();
				// An existing executor is reused, and the zero delay starts the polling loop right
				// away.
				if (scheduler == null)
					scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.schedule(download, 0, TimeUnit.SECONDS); // 启动新的线程
			}

		});
	}

	/** 后台异步线程，用来循环更新下载进度 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			while (true) {
				// Each pass replaces every entry's status first, then asks for a single redraw.
				for (int i = 0; i < appAdEnitities.size(); i++) {
					appAdEnitities.get(i).setStatus(
							new ApkDownloadStatus(context, appAdEnitities
									.get(i).getDownload_url(),
									appAdEnitities.get(i).getPackageName(),
									appAdEnitities.get(i).getVcode(),
									appAdEnitities.get(i).getVname())
									.getStatus());
				}
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE;
				msg.sendToTarget();
				try {
					// Passes are about 0.7 s apart, plus the time spent computing statuses. If
					// shutdownNow interrupts the thread outside this sleep, the interrupt flag
					// makes the next sleep throw at once, so the loop still ends.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					return; // onStop 的 shutdownNow 结束轮询
				}
			}
		}
	}

	/** 处理下载进度的消息队列 */
	Handler mHandler = new Handler() {
		// The Handler is built in a field initializer, so it is tied to the main thread's looper
		// and notifyDataSetChanged runs where views may be touched.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				appListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// 返回页面时重新启动进度轮询（列表已加载时）
		if (appListAdapter != null && scheduler == null) {
			// This runs only after the list has loaded and polling was stopped. Before loading,
			// the adapter is null and onReceiveSuccess starts polling instead.
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.schedule(download, 0, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// shutdownNow interrupts the running loop, and nulling the field lets onStart create a
			// new executor. If the list never loaded, scheduler is still null and the resulting
			// exception is swallowed.
			scheduler.shutdownNow();
			scheduler = null;
		} catch (Exception e) {
		}
	}
}
