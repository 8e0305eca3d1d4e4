/*
 * Lays out recommended products three to a row, so list row pos shows products pos*3 to pos*3+2.
 * Each cell shows the product name and a thumbnail of its first image, and a tap logs analytics
 * events before opening the product's detail screen. The constructor fixes the image height from
 * the screen width and reads an optional "ord" order extra from the hosting activity's intent, so
 * the context must be an Activity. Rows are recycled through a holder of the three cell views.
 */
package com.rennetor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendGoodsListAdapter extends BaseAdapter {

	public interface FavoriteListener {
		public void Favorited(int pos);
	}

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ShopBaseInfo.RecommencProducts> list = null;

	private int picWidth;
	private MyOrderInfo info;

	public RecommendGoodsListAdapter(Context c, ArrayList<ShopBaseInfo.RecommencProducts> shops) {
		list = shops;
		context = c;
		inflater = LayoutInflater.from(context);
		// With a 1080-pixel screen and dip2px(5) giving 15, picWidth is (1080 - 30) / 3 = 350.
		picWidth = (Global.screenWidth - DensityUtil.dip2px(5) * 2) / 3;

		// The cast throws ClassCastException if c is not an Activity.
		Intent intent = ((Activity) c).getIntent();
		if (intent.hasExtra("ord")) {
			info = (MyOrderInfo) intent.getSerializableExtra("ord");
		}
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 products give 7 / 3 + 1 = 3 rows, while 6 give exactly 2.
		int num = 0;
		if (list == null) {
			num = 0;
		} else {
			if (list.size() % 3 == 0) {
				num = list.size() / 3;
			} else {
				num = list.size() / 3 + 1;
			}
		}
		return num;
	}

	@Override
	public ShopBaseInfo.RecommencProducts getItem(int position) {
		return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final TempItem item;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_good_detail_list, null);

			item = new TempItem();
			item.goodsParentLayout = convertView.findViewById(R.id.goodsParentLayout);
			item.goodsViews[0] = convertView.findViewById(R.id.goodsLayout1);
			item.goodsViews[1] = convertView.findViewById(R.id.goodsLayout2);
			item.goodsViews[2] = convertView.findViewById(R.id.goodsLayout3);

			// One LayoutParams object sets every cell image's height to picWidth, once per
			// inflation, so recycled rows keep it.
			LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, picWidth);
			for (int i = 0; i < item.goodsViews.length; i++) {
				View view = item.goodsViews[i].findViewById(R.id.imageView);
				view.setLayoutParams(picLp);
			}

			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}

		if (list != null) {
			item.goodsParentLayout.setVisibility(View.VISIBLE);

			// For pos 2 with 7 products, i runs 6, 7, 8; only 6 has a product, so slots 1 and 2
			// become INVISIBLE.
			for (int i = pos * 3; i < pos * 3 + 3; i++) {
				final ShopBaseInfo.RecommencProducts recommencProducts = i < list.size() ? list.get(i) : null;
				// i % 3 maps the flat product index to the slot within the row.
				View itemView = item.goodsViews[i % 3];
				final ProgressImageView imageView = (ProgressImageView) itemView.findViewById(R.id.imageView);
				if (recommencProducts != null) {
					item.goodsViews[i % 3].setVisibility(View.VISIBLE);

					// A final copy of i, since the anonymous listener can capture only final
					// locals.
					final int j = i;
					item.goodsViews[i % 3].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The event name carries the flat product index, so tapping product 4
							// logs productdetail_6_Item_4, then a second fixed event.
							MobclickAgent.onEvent(context, "productdetail_6_Item_" + j);
							MobclickAgent.onEvent(context, "houseproductdetail_5");

							GoodsDetailActivity.startThisActivity((Activity) context, recommencProducts.product_id,2);
						}
					});

					((TextView) itemView.findViewById(R.id.goodName)).setText(recommencProducts.product_name);
					if (recommencProducts.img != null && recommencProducts.img.size() > 0) {
						String thumImgUrl = WTHttpManager.getThumImgUrl(recommencProducts.img.get(0));
						// CENTER_INSIDE shows the placeholder whole while loading, CENTER_CROP
						// fills the cell once loaded; the trailing imageView receives load
						// progress.
						ImageLoader.getInstance().displayImage(thumImgUrl, imageView, getDisplayImageOptions(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								super.onLoadingCancelled(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}

						}, imageView);
					} else {
						// With no image, any pending load for this recycled view is cancelled and
						// the image cleared, so a previous product's picture cannot appear.
						ImageLoader.getInstance().cancelDisplayTask(imageView);
						imageView.setImageBitmap(null);
					}
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
					item.goodsViews[i % 3].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			item.goodsParentLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row container and its three cell views, filled once per inflation and read back
	 * from the tag on reuse.
	 */
	public class TempItem {
		public View goodsParentLayout;
		public View[] goodsViews = new View[3];
	}

	// 图片加载配置
	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_stamp).showImageForEmptyUri(R.drawable.icon_default_stamp)
				.showImageOnFail(R.drawable.icon_default_stamp).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
	}

	public void refreshList(ArrayList<ShopBaseInfo.RecommencProducts> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<ShopBaseInfo.RecommencProducts> getList() {
		return this.list;
	}

}
