/*
 * Binds a list of app ad entities to rows that show an icon, name, detail, size and a download
 * button whose label and progress bar follow each entity's download status. Entities and ads share
 * indexes: position selects both appAdEnitities.get(position) and adList.get(position), so the two
 * lists must stay aligned. A shared ApkDownloadListener writes status and progress back into the
 * entity at the reported position, and getView reads them the next time that row is drawn. Icons
 * come from AsyncImageLoader, either at once from its cache or later through a callback that finds
 * the row by its URL tag.
 */
package com.ralrinor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrinor.exchange.AdList;
import cn.ralrinor.exchange.ApkDownloadListener;
import cn.ralrinor.exchange.ApkDownloadStatus;
import cn.ralrinor.exchange.ExchangeOnClickLinstener;

import com.rennetor.R;

import java.util.List;

public class AppAdListAdapter extends BaseAdapter {

	List<AppAdEnitity> appAdEnitities;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	private LayoutInflater mInflater;
	AdapterView<ListAdapter> adapterView;
	AdList adList;

	public AppAdListAdapter(Context context, List<AppAdEnitity> appAdEnitities,
			AdapterView<ListAdapter> list, AdList adList) {
		this.adapterView = list;
		this.context = context;
		this.appAdEnitities = appAdEnitities;
		asyncImageLoader = new AsyncImageLoader(context);
		this.adList = adList;
		this.mInflater = LayoutInflater.from(context);

	}

	/**
	 * Each callback updates the entity at the given position in place, and set writes back the
	 * same object; the change shows only when getView next runs for that row.
	 */
	ApkDownloadListener apkDownloadListener = new ApkDownloadListener() {

		@Override
		public void start(int position) {
			Log.d("progress", "start--" + position);

			AppAdEnitity  appAdEnitity = appAdEnitities.get(position);
			 appAdEnitity.setProgress(0);
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_WAIT);
			 appAdEnitities.set(position, appAdEnitity);
		}

		@Override
		public void progress(int position, int progress) {
			Log.d("progress-"+position, "" + progress);
			
			AppAdEnitity  appAdEnitity = appAdEnitities.get(position);
			 appAdEnitity.setProgress(progress);
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_DOWNLOADING);
			 appAdEnitities.set(position, appAdEnitity);
			
		}

		@Override
		public void finish(int position) {
			Log.d("progress", "finish--" + position);
			
			AppAdEnitity  appAdEnitity = appAdEnitities.get(position);
			 appAdEnitity.setProgress(0);
			 // A finished download moves to the install state and clears progress, so the row
			 // shows the install label with an empty bar.
			 appAdEnitity.setStatus(ApkDownloadStatus.STATUS_INSTALL);
			 appAdEnitities.set(position, appAdEnitity);
			
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("AppAdListAdapter.getView", "------------------------------getView");
		View rowView = convertView;

		AppAdEnitity appAdEnitity = (AppAdEnitity) getItem(position);
		AppAdsListCache holder = null;
		// A null convertView means there is no recycled row to reuse, so a new one is inflated and
		// its holder is stored in the tag for later reuse.
		if (rowView == null) {

			rowView = mInflater.inflate(R.layout.app_item, null);
			holder = new AppAdsListCache(rowView);
			/* Set the holder into Tag */
			rowView.setTag(holder);
		} else {
			/* Get the holder from Tag */
			holder = (AppAdsListCache) rowView.getTag();
		}
		ImageView imageIcon = holder.getAppicon();
		TextView txtAppName = holder.getAppname();
		TextView txtAppDetail = holder.getAppdetail();
		TextView appsize = holder.getAppsize();
		RelativeLayout lItem = holder.getlItem();

		final Button downLoadBtn = holder.getDownLoadBtn();
		final ProgressBar progressBar = holder.getProgressBar();

		// A new click listener is bound on every call because a recycled button may still hold the
		// listener of another position.
		downLoadBtn.setOnClickListener(new ExchangeOnClickLinstener(context,
				position, adList.get(position), apkDownloadListener));

		downLoadBtn.setBackgroundResource(R.drawable.btn_selector);
		// The background and bar are reset before the status checks so a recycled row does not
		// keep the look of the row it last showed; only the downloading state paints a transparent
		// background and a nonzero bar.
		progressBar.setProgress(0);
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_DEFAULT) {
			downLoadBtn.setText("下载");
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_WAIT) {
			downLoadBtn.setText("等待中");
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_DOWNLOADING) {
			// For example, progress 42 gives the label 下载42% and fills the bar to 42.
			downLoadBtn.setText("下载"
					+ appAdEnitities.get(position).getProgress() + "%");
			downLoadBtn.setBackgroundColor(0x00000000);
			progressBar.setProgress(appAdEnitities.get(position).getProgress());
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_INSTALL) {
			downLoadBtn.setText("安装");
			progressBar.setProgress(0);
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_INSTALLED) {
			downLoadBtn.setText("运行");
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_PAUSE) {
			downLoadBtn.setText("继续");
		}
		if (appAdEnitities.get(position).getStatus() == ApkDownloadStatus.STATUS_UPDATE) {
			downLoadBtn.setText("升级");
		}

		final String str_imageIcon = appAdEnitity.getImageIcon();
		String str_txtAppName = appAdEnitity.getAppname();
		String str_txtAppDetail = appAdEnitity.getAppdetail();
		String str_txtAppSize = appAdEnitity.getAppsize();

		txtAppName.setText(str_txtAppName);
		txtAppDetail.setText(str_txtAppDetail);
		appsize.setText(str_txtAppSize);
		// The URL tag lets the image callback find this exact ImageView later, and the default
		// icon covers the row until a bitmap arrives so a recycled row never shows the previous
		// app's icon.
		imageIcon.setTag(str_imageIcon);
		imageIcon.setImageResource(R.drawable.default_icon);
		lItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppdetailActivity.class);
				// Both extras are read back by AppdetailActivity under the keys AD and
				// AppAdEnitity.
				intent.putExtra("AD", adList.get(position));
				intent.putExtra("AppAdEnitity", appAdEnitities.get(position));
				context.startActivity(intent);
			}
		});

		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				try {
			
					// The view is searched by URL tag instead of using the captured view: if the
					// row has since been recycled for another app, its tag has changed and the
					// late bitmap is not applied to it.
					ImageView imageViewByTag = (ImageView) adapterView
							.findViewWithTag(str_imageIcon);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}

				} catch (Exception e) {

				}
			}

		};

		// A non-null result is a cache hit and is shown now; null means a background load was
		// started and the callback will set the image.
		Bitmap bitmap = asyncImageLoader.loadBitmap(imageIcon, str_imageIcon,
				callback);

		if (bitmap != null) {
			imageIcon.setImageBitmap(bitmap);
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return appAdEnitities.size();
	}

	@Override
	public Object getItem(int position) {

		return appAdEnitities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
