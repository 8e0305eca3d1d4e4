/*
 * Turns a list of AdInfo into rows that reuse the item_ad_list layout. Each row shows a banner
 * loaded through Universal Image Loader, and a no-picture caption is shown until the load
 * succeeds. For shop-detail and coupon ads that carry a CouponInfo, an extra info label is shown,
 * and its text and icon depend on labelType. Every other ad type hides that label. Views are
 * recycled through a TempItem holder in the tag, and refreshList swaps the list and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.packet.AdMainParser;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 描述： 自定义ListView Adapter
 */
public class AdListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AdInfo> list;

	/**
	 * 自定义构造函数
	 * 
	 * @param c
	 * @param list
	 */
	public AdListAdapter(Context c, ArrayList<AdInfo> list) {
		context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public AdInfo getItem(int position) {
		// Returns null for a null list or a position out of range, instead of throwing.
		if (list != null && position >= 0 && list.size() > position) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final TempItem item;
		// Inflates a new row when no view can be reused or the reused view has no holder tag,
		// because the cast below needs one.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_list, null);
			item = new TempItem();
			item.imageView = (ProgressImageView) convertView.findViewById(R.id.imageView);
			item.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView1);
			item.picTv = (TextView) convertView.findViewById(R.id.tv_nopic);
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		final AdInfo info = list.get(pos);
		// The progress colour and caption visibility are reset on every bind, because a recycled
		// row keeps whatever state its last item left behind.
		item.imageView.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
		item.picTv.setVisibility(View.VISIBLE);
		// The image view is also passed as UIL's progress listener. Only a successful load crops
		// the image and hides the caption, so after a failure the caption stays visible.
		ImageLoader.getInstance().displayImage(info.adImgUrl, item.imageView, getDisplayImageOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						item.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						item.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						item.picTv.setVisibility(View.GONE);
					}
				}, item.imageView);
		// Only these two ad types can show the info label, and only when a CouponInfo is attached;
		// otherwise the label is hidden.
		if (info.adType == AdInfo.TYPE_SHOP_DETAIL || info.adType == AdInfo.TYPE_COUPON) {
			if(info.couponInfo != null){
				item.infoTextView.setVisibility(View.VISIBLE);
				CouponInfo couponInfo = info.couponInfo;
				// labelType 1 shows a claim count. A totalCount of 0 means no limit. For example,
				// totalCount 100 and usedCount 30 give num = 70 and the text "已领取30,仅剩70".
				if (couponInfo.labelType == 1) {
					int num = couponInfo.totalCount - couponInfo.usedCount;
					if (couponInfo.totalCount == 0) {
						item.infoTextView.setText("不限人数");
					} else {
						item.infoTextView.setText("已领取" + couponInfo.usedCount + ",仅剩" + num);
					}
					item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_used_count, 0, 0, 0);
					item.infoTextView.setBackgroundResource(R.drawable.privilege_desc_red_bg);
				} else if (couponInfo.labelType==2) {
					// labelType 2 parses the start and end times with TimeUtil.getServerDate,
					// converts them to milliseconds, and passes them with the static
					// AdMainParser.differenceTime to build the remaining-time text.
					item.infoTextView.setText(TimeUtil.getCouponRemainTime(TimeUtil.getServerDate(couponInfo.startTime).getTime(),TimeUtil.getServerDate(couponInfo.endTime).getTime(),AdMainParser.differenceTime));//设置服务端时间距离结束的时间
					item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_clock, 0, 0, 0);
				} else {
					// Any other labelType shows the coupon description with the discount icon, or
					// hides the label if the description is empty.
					if (!StringUtil.isEmptyString(couponInfo.description)) {
						item.infoTextView.setText(couponInfo.description);
						item.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_discount, 0, 0, 0);
					} else {
						item.infoTextView.setVisibility(View.GONE);
					}
				}
			} else {
				item.infoTextView.setVisibility(View.GONE);
			}
		} else if (info.adType == AdInfo.TYPE_COUPON_LIST) {
			item.picTv.setVisibility(View.VISIBLE);
			item.infoTextView.setVisibility(View.GONE);
		} else if (info.adType == AdInfo.TYPE_COUPON_BUY_LIST) {
			item.picTv.setVisibility(View.VISIBLE);
			item.infoTextView.setVisibility(View.GONE);
		} else {
			item.infoTextView.setVisibility(View.GONE);
		}
		return convertView;
	}


	/**
	 * 获取基于UIL框架的DisplayImageOptions对象,用于加载图片
	 * 
	 * @return
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		// A new options object is built for each bind. RGB_565 uses two bytes per pixel and drops
		// alpha, and images fade in over 200 ms.
		return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_default_stamp)
					.showImageForEmptyUri(R.drawable.icon_default_stamp)
					.showImageOnFail(R.drawable.icon_default_stamp)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(200))
					.build();
	}

	public ArrayList<AdInfo> getList() {
		return list;
	}

	/**
	 * Stores the given reference rather than a copy, so changes made to that list later need
	 * another notifyDataSetChanged.
	 */
	public void refreshList(ArrayList<AdInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class TempItem {
		public TextView infoTextView;
		public TextView picTv;
		public ProgressImageView imageView;
	}
	
}
