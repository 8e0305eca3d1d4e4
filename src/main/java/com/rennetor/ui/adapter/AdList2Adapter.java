/*
 * Turns a list of CouponInfo into list rows. Each row is a banner image loaded through Universal
 * Image Loader, with a caption of "[shop] title" that stays visible until the image finishes
 * loading. Rows are recycled through a TempItem holder kept in the view's tag. refreshList swaps
 * the backing list and redraws, and getList returns that same list reference.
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
import com.rennetor.entity.CouponInfo;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 描述： 自定义ListView Adapter
 */
public class AdList2Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<CouponInfo> list;

	/**
	 * 自定义构造函数
	 * 
	 * @param c
	 * @param list
	 */
	public AdList2Adapter(Context c, ArrayList<CouponInfo> list) {
		context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public CouponInfo getItem(int position) {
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
		// A recycled view without a tag is inflated again, because the holder cast in the else
		// branch needs a TempItem tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_list, null);
			item = new TempItem();
			item.imageView = (ProgressImageView) convertView.findViewById(R.id.imageView);
			item.picTv = (TextView) convertView.findViewById(R.id.tv_nopic);
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		// Uses list.get directly; the view only asks for positions below getCount.
		final CouponInfo info = list.get(pos);
		if (info != null) {
			item.picTv.setText("[" + info.shopName + "] \n" + info.title );
			// The caption is made visible again on every bind, because a recycled row may have
			// hidden it after its earlier image finished loading.
			item.picTv.setVisibility(View.VISIBLE);
			item.imageView.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
			// The image view is also passed as the last argument, which is UIL's progress-listener
			// slot. CENTER_INSIDE keeps the placeholder at its own size while loading. Only a
			// successful load switches to CENTER_CROP and hides the caption, so after a failure
			// the text stays on top of the fail image.
			ImageLoader.getInstance().displayImage(info.couponImg, item.imageView, getDisplayImageOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							item.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
							item.picTv.setVisibility(View.GONE);
						}
					}, item.imageView);
			// Width is the screen width less 5dp on each side, and height is a third of that. For
			// example, if dip2px(5) gives 15 on a 1080-pixel screen, then w = 1080 - 30 = 1050 and
			// the height is 350.
			int w = Global.screenWidth - DensityUtil.dip2px(5) * 2;
			// The cast requires the image's parent in item_ad_list to be a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)item.imageView.getLayoutParams();
			lp.height = w / 3;
			lp.width = w;
			item.imageView.setLayoutParams(lp);
		}
		return convertView;
	}


	/**
	 * 获取基于UIL框架的DisplayImageOptions对象,用于加载图片
	 * 
	 * @return
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		// A new options object is built for each bind. RGB_565 uses two bytes per pixel instead of
		// four and drops alpha, and the 200 ms fade-in runs when an image is shown.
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

	public ArrayList<CouponInfo> getList() {
		return list;
	}

	/**
	 * Stores the given reference rather than a copy, so any later change to that list needs
	 * another notifyDataSetChanged.
	 */
	public void refreshList(ArrayList<CouponInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class TempItem {
		public TextView picTv;
		public ProgressImageView imageView;
	}
}
