/*
 * Shows the details of one app ad passed in the launching intent: a screenshot gallery, text
 * fields, the icon and a download button. The download state lives in the appAdEnitity read from
 * the intent, and the button listener writes progress into it. A poll task on a single-thread
 * scheduler recomputes the status every 700 ms and sends UPDATE to mHandler, which redraws the
 * button through updete on the main thread. onCreate starts the poll, onStop shuts the scheduler
 * down and nulls it, and onRestart builds a new scheduler and starts the same task again.
 */
package com.ralrinor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralrinor.exchange.Ad;
import cn.ralrinor.exchange.ApkDownloadListener;
import cn.ralrinor.exchange.ApkDownloadStatus;
import cn.ralrinor.exchange.ExchangeOnClickLinstener;

import com.ralrinor.gallery.Gallery;
import com.rennetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppdetailActivity extends Activity {
	private Context context;
	private Intent intent;
	private ImageView btnBack;
	private Gallery gallery;
	private Ad ad;
	DownloadThread download;
	ScheduledExecutorService scheduler;
	private AsyncImageLoader asyncImageLoader;
	AppAdEnitity  appAdEnitity;
	/**
	 * The callbacks use position only in logs, since this screen tracks a single entity. In this
	 * class progress is set only here, but the poll loop resets the status from ApkDownloadStatus
	 * on each tick, so a status set here can be replaced within 700 ms.
	 */
	ApkDownloadListener apkDownloadListener = new ApkDownloadListener() {

		@Override
		public void start(int position) {
			Log.d("progress", "start--" + position);

			 appAdEnitity.setProgress(0);
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_WAIT);
			
		}

		@Override
		public void progress(int position, int progress) {
			Log.d("progress-"+position, "" + progress);
			
			 appAdEnitity.setProgress(progress);
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_DOWNLOADING);
			 
			
		}

		@Override
		public void finish(int position) {
			Log.d("progress", "finish--" + position);
			
			 appAdEnitity.setProgress(0);
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_INSTALL);
			 
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appdetail);
		context = this;
		intent = getIntent();

		// The same DownloadThread instance is reused on every restart; it is handed to the
		// scheduler as a Runnable, so run executes on the scheduler's thread.
		download = new DownloadThread();
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		asyncImageLoader = new AsyncImageLoader(context);
		// The keys match those put by AppAdListAdapter when it starts this activity.
		ad = (Ad) intent.getSerializableExtra("AD");
		appAdEnitity = (AppAdEnitity) intent.getSerializableExtra("AppAdEnitity");
		Log.d("AppinfoActivity", appAdEnitity.toString());
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("详情");

		btnBack = (ImageView) findViewById(R.id.backBtn);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	AppdetailActivity.this.finish();
		    	
			}
		});

		gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setSpacing(20);
		// The image field is split on semicolons into screenshot URLs; for example a;b;c gives
		// three gallery entries.
		String[] images = ad.getImage().split(";");

		List<ImageViewEntity> imageViewList = new ArrayList<ImageViewEntity>();
		String img = "";
		for (int i = 0; i < images.length; i++) {
				
			img = images[i];
			ImageViewEntity imageViewEntity = new ImageViewEntity(img);
			imageViewList.add(imageViewEntity);
		}
		gallery.setAdapter(new ImageViewGridAdapter(context, imageViewList,
				gallery));

		TextView txtAppName = (TextView) findViewById(R.id.txtAppName);
		TextView txtUsernum = (TextView) findViewById(R.id.txtUsernum);
		TextView txtVer = (TextView) findViewById(R.id.txtVer);
		TextView txtTime = (TextView) findViewById(R.id.txtTime);
		TextView txtDetail = (TextView) findViewById(R.id.txtDetail);
		txtAppName.setText(ad.getApp_name());
		txtUsernum.setText(ad.getUserNum() + "人下载");
		txtVer.setText(ad.getVer());
		txtTime.setText(ad.getDis_time());
		txtDetail.setText(ad.getDetail());

		final ImageView icon = (ImageView) findViewById(R.id.imgIcon);
		icon.setTag(ad.getIcon());
		Bitmap bitmap = asyncImageLoader.loadBitmap(icon, ad.getIcon(),
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					@Override
					public void imageLoad(ImageView icon, Bitmap bitmap) {
						// imageCallback接口中的方法
						// 预处理：防止图片错位（图片进行了异步处理，有可能会因为会在图片加载完成前已经划过这一项，
						// 而图片加载完成后这一项为为的一项）
						try {
							// View.findViewWithTag also matches the view it is called on, so this
							// returns the icon itself while its tag still equals the icon URL.
							ImageView imageViewByTag = (ImageView) icon
									.findViewWithTag(ad.getIcon());
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}

						} catch (Exception e) {

						}
					}
				});
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}
		

		// The status is computed once before the first draw so the button is correct before the
		// poll's first message arrives.
		appAdEnitity.setStatus(new ApkDownloadStatus(context, appAdEnitity
				.getDownload_url(), appAdEnitity.getPackageName(),
				appAdEnitity.getVcode(), appAdEnitity.getVname())
				.getStatus());
		
		updete();
		

		// A delay of 0 starts the poll immediately on the scheduler's thread.
		scheduler.schedule(download, 0, TimeUnit.SECONDS);
		
		
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		 
		try {
			// shutdownNow interrupts the running poll task started in onCreate or onRestart.
			scheduler.shutdownNow();
			scheduler = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop left scheduler null, and a shut-down executor rejects new tasks, so a fresh
		// executor is built before rescheduling.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		scheduler.schedule(download, 0, TimeUnit.SECONDS);
	}

	private void updete() {
		Button downLoadBtn = (Button) findViewById(R.id.btnDownload);
		downLoadBtn.setBackgroundResource(R.drawable.btn_selector);
		// A new listener is bound on each redraw, which happens every 700 ms while polling.
		downLoadBtn.setOnClickListener(new ExchangeOnClickLinstener(context, 0,
				ad, apkDownloadListener));

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_detail);

		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_DEFAULT) {
			// Only the default state shows the download size next to the label.
			downLoadBtn.setText("下载  " + ad.getSize());
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_WAIT) {
			downLoadBtn.setText("等待中");
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_DOWNLOADING) {
			downLoadBtn.setText("下载" + appAdEnitity.getProgress() + "%");
			downLoadBtn.setBackgroundColor(0x00000000);
			progressBar.setProgress(appAdEnitity.getProgress());
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_INSTALL) {
			downLoadBtn.setText("安装");
			progressBar.setProgress(0);
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_INSTALLED) {
			downLoadBtn.setText("运行");
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_PAUSE) {
			downLoadBtn.setText("继续");
		}
		if (appAdEnitity.getStatus() == ApkDownloadStatus.STATUS_UPDATE) {
			downLoadBtn.setText("升级");
		}
	}

	/**
	 * The Handler is created on the thread that constructs the activity, so handleMessage, and
	 * through it updete, runs on the main thread, where views may be changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				updete();
				break;
			}
			// 在这里进行UI操作，刷新下载按钮和进度
		}
	};

	/** 自定义一个用于更新的线程 */
	class DownloadThread extends Thread {

		@Override
		public void run() {

			while (true) {
				// Each tick recomputes the status from the entity's URL, package name and version
				// fields, then asks the main thread to redraw.
				appAdEnitity.setStatus(new ApkDownloadStatus(context, appAdEnitity
						.getDownload_url(),appAdEnitity.getPackageName(), appAdEnitity.getVcode(),
						appAdEnitity.getVname()).getStatus());
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE;
				msg.sendToTarget();

				try {
					// The 700 ms sleep sets the refresh rate at about 1.4 redraws per second.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					return; // onStop 的 shutdownNow 结束轮询
				}
			}
		}
	}

	/** 更新一次下载进度和消息执行回调的常量 */
	private static final int UPDATE = 1;
}
