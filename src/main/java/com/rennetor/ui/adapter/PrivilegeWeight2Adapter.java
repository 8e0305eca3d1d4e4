/*
 * Shows each AdInfo as a banner image one third of the usable screen width tall, with an optional
 * label for shop-detail and coupon ads. The label's text and icon follow the attached CouponInfo's
 * labelType: a remaining count, a time left computed from server dates, or the free-text
 * description; with none of these it is hidden. Images load through the shared ImageLoader, and
 * rows are recycled through a holder kept as the view tag.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.packet.AdMainParser;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PrivilegeWeight2Adapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<AdInfo> list;
	
	public PrivilegeWeight2Adapter(Context c, ArrayList<AdInfo> list) {
		this.context = c;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public AdInfo getItem(int pos) {
		return list != null && pos >= 0 && list.size() > pos ? list.get(pos) : null;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		final TempItem item;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege_weight_2_view, null);
			
			item = new TempItem();
			item.imageView = (ProgressImageView) convertView.findViewById(R.id.imageView);
			item.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView1);
			
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		
		AdInfo info = list.get(pos);

		item.imageView.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
		// The trailing imageView argument is the progress listener, so ProgressImageView receives
		// load progress.
		ImageLoader.getInstance().displayImage(info.adImgUrl, item.imageView,
				getDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// CENTER_INSIDE shows the placeholder stamp whole while loading;
						// CENTER_CROP below fills the banner once the bitmap arrives.
						item.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						item.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
		}, item.imageView);
		
		// Visibility is set on every path, so a recycled row never keeps the previous ad's label.
		if ((info.adType == AdInfo.TYPE_SHOP_DETAIL || info.adType == AdInfo.TYPE_COUPON) && info.couponInfo != null) {
			item.infoTextView.setVisibility(View.VISIBLE);
			
			CouponInfo couponInfo = info.couponInfo;
			if (couponInfo.labelType == 1) {
				// With totalCount 50 and usedCount 12 the label shows the fixed prefix followed by
				// 38.
				int restCount = (couponInfo.totalCount - couponInfo.usedCount);
				item.infoTextView.setText("仅剩" + restCount);
				// A totalCount of 0 overwrites the count text just set with a different fixed
				// text.
				if (couponInfo.totalCount == 0) {
					item.infoTextView.setText("不限人数");
				}
				item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_used_count, 0, 0, 0);
				item.infoTextView.setBackgroundResource(R.drawable.privilege_desc_red_bg);
			} else if (couponInfo.labelType == 2) {
				// Start and end strings become millisecond times through TimeUtil.getServerDate
				// and go with AdMainParser.differenceTime to TimeUtil.getCouponRemainTime, which
				// builds the text.
				item.infoTextView.setText(TimeUtil.getCouponRemainTime(TimeUtil.getServerDate(couponInfo.startTime).getTime(), TimeUtil.getServerDate(couponInfo.endTime).getTime(), AdMainParser.differenceTime));
				item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_clock, 0, 0, 0);
			} else if (!StringUtil.isEmptyString(couponInfo.description)) {
				item.infoTextView.setText(couponInfo.description);
				item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_discount, 0, 0, 0);
			} else {
				item.infoTextView.setVisibility(View.GONE);
			}
		} else {
			item.infoTextView.setVisibility(View.GONE);
		}
		
		// With a 1080-pixel screen and dip2px(20) giving 60, the image is (1080 - 60) / 3 = 340
		// pixels tall.
		int height = (int) ((Global.screenWidth - DensityUtil.dip2px(20)) / 3.0f);
		item.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

		
		return convertView;
	}
	
	//图片加载配置
	private DisplayImageOptions getDisplayImageOptions() {
		// Builds new options on each call: one placeholder for loading, empty URI and failure,
		// memory and disk caching, EXIF orientation, RGB_565 bitmaps, and a 200 ms fade-in.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_stamp).showImageForEmptyUri(R.drawable.icon_default_stamp)
				.showImageOnFail(R.drawable.icon_default_stamp).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
	}
	
	public ArrayList<AdInfo> getList() {
		return list;
	}
	
	public void refreshList(ArrayList<AdInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public class TempItem {
		public ProgressImageView imageView;
		public TextView infoTextView;
	}
	
}
