/*
 * Binds a list of CouponInfo records to item_search_coupon rows and picks each row's action button
 * text and colours from couponType, couponCount, totalCount and usedCount. For types 0 and 1,
 * tapping the button raises couponCount locally, stores the coupon id in collectingId and sends a
 * collect request through the app's HTTP manager, with this adapter as the UICallBack. The reply
 * or a network error then either keeps that local change or rolls it back. For types 2 and 3, the
 * tap goes to the OnCouponListener through payCoupon after sold-out and per-user limit checks.
 * isExpand lets the caller show every row or only the first.
 */
package com.rennetor.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 优惠卷列表显示 ListView 的适配器
 * 
 */
public class SearchPrivilegeListAdapter extends BaseAdapter implements UICallBack {
	
	/**
	 * Optional: when null, taps on type 2/3 buttons do nothing and successful collects are
	 * reported to no one.
	 */
	private OnCouponListener listener;

	public interface OnCouponListener {

		void payCoupon(CouponInfo couponInfo, int position);

		void onSuccess();
	}

	/**
	 * Token sent with the collect request; onSuccessful handles only replies that carry it.
	 */
	private static final int REQUEST_COLLECT = 1;
	private Context context;
	private String dateFormat = "yyyy/MM/dd";
	private LayoutInflater inflater;
	private ArrayList<CouponInfo> list;
	private boolean isExpand = true; // 是否显示全部数据
	/**
	 * Id of the coupon whose collect request is pending, or -1 when none is. getView shows
	 * "领取中..." for that row, and the callbacks use it to find the coupon to settle or roll back.
	 * Only one id is held at a time.
	 */
	private long collectingId = -1;
	Dialog dd = null;

	public SearchPrivilegeListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SearchPrivilegeListAdapter(Context context, ArrayList<CouponInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the given list reference and redraws, so later changes the caller makes to that list
	 * show up on the next redraw.
	 */
	public void refreshView(ArrayList<CouponInfo> mlist) {
		this.list = mlist;
		this.notifyDataSetChanged();
	}

	public ArrayList<CouponInfo> getList() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must redraw.
	 */
	public void setList(ArrayList<CouponInfo> list) {
		this.list = list;
	}

	/**
	 * When collapsed, at most one row is shown: 5 coupons give 1 and an empty list gives 0.
	 */
	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			if (isExpand) {
				return list.size();
			} else {
				return list.size() == 0 ? 0 : 1;
			}
		}
	}

	/**
	 * Ignores isExpand: 5 coupons while collapsed give 5 here but 1 from getCount.
	 */
	public int getTotalCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	/**
	 * Returns null instead of throwing for a missing list or an out-of-range position.
	 */
	@Override
	public CouponInfo getItem(int position) {
		return (list == null || position < 0 || list.size() <= position) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CouponInfo couponInfo = list.get(position);
		if (couponInfo == null) {
			return null;
		}

		TempView tempView = null;
		// A recycled view without a holder tag is inflated fresh, so the cast below only sees
		// views built here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_search_coupon, null);
			tempView = new TempView();
			tempView.view_coupon = convertView.findViewById(R.id.view_coupon);
			tempView.applyTextView = (TextView) convertView.findViewById(R.id.applyTextView);
			tempView.item_card_date = (TextView) convertView.findViewById(R.id.item_card_date);
			tempView.getCouponTextView = (TextView) convertView.findViewById(R.id.getCouponTextView);
			tempView.item_got = (TextView) convertView.findViewById(R.id.item_card_buy);
			tempView.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			tempView.iv_coupon_image = (ProgressImageView) convertView.findViewById(R.id.iv_coupon_image);
			convertView.setTag(tempView);
		} else {
			tempView = (TempView) convertView.getTag();
		}
		// shopName and title must be non-null because length() is called on them. A name of 17 or
		// more characters keeps its first 16 plus "...", and a title of 20 or more keeps its first
		// 19.
		String shopame = couponInfo.shopName;
		if (shopame.length() >= 17) {
			shopame = shopame.substring(0, 16) + "...";
		}
		String title = couponInfo.title;
		if (title.length() >= 20) {
			title = title.substring(0, 19) + "...";
		}
		tempView.tv_shop_name.setVisibility(View.VISIBLE);
		tempView.tv_shop_name.setText("[" + shopame + "]\n" + title);
		tempView.iv_coupon_image.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
		// Final copy so the anonymous image listener can reach this row's holder.
		final TempView view2 = tempView;
		// Uses CENTER_INSIDE while loading. When an image with a non-empty URI completes, it
		// switches to CENTER_CROP and hides the name overlay, so the name text stays only when no
		// image is shown.
		ImageLoader.getInstance().displayImage(couponInfo.title_image_url, tempView.iv_coupon_image,
				getDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}

					@Override
					public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
						if (StringUtil.isEmptyString(imgUri)) {
							view2.tv_shop_name.setVisibility(View.VISIBLE);
						} else {
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
							view2.tv_shop_name.setVisibility(View.GONE);
						}

					}
				}, tempView.iv_coupon_image);
		tempView.item_card_date.setText(TimeUtil.changeToFormat(couponInfo.startTime, 1) + "-"
				+ TimeUtil.changeToFormat(couponInfo.endTime, 5));
		// The row being collected shows only the pending label, and both the switch and the click
		// listener assignment below are skipped.
		if (collectingId == couponInfo.couponId) {
			tempView.getCouponTextView.setText("领取中...");
		} else {
			// Types 0 and 1 are collected ("领取") and types 2 and 3 are bought ("购买"). Types 0 and
			// 2 grey out once held, while 1 and 3 offer "再次" again. A type counts as sold out when
			// totalCount > 0 and usedCount equals it; totalCount 0 never sells out.
			switch (couponInfo.couponType) {
			case 0:
				if (couponInfo.couponCount > 0) {
					tempView.getCouponTextView.setText("已领取");
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
				} else {
					tempView.getCouponTextView.setText("领取");
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
					// Example: totalCount 100 and usedCount 100 turn the button grey with "已抢光";
					// totalCount 0 skips this check.
					if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
						tempView.getCouponTextView.setText("已抢光");
						tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
						tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
					}
				}

				break;
			case 1:
				if (couponInfo.couponCount > 0) {
					tempView.getCouponTextView.setText("再次领取");
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
				} else {
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
					tempView.getCouponTextView.setText("领取");
					if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
						tempView.getCouponTextView.setText("已抢光");
						tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
						tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
					}
				}
				break;
			case 2:
				if (couponInfo.couponCount > 0) {
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
					tempView.getCouponTextView.setText("已购买");
				}else{
					tempView.getCouponTextView.setText("购买");
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
					if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
						tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
						tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
						tempView.getCouponTextView.setText("已售罄");
					}
				}
				break;
			case 3:
				if (couponInfo.couponCount > 0) {
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
					tempView.getCouponTextView.setText("再次购买");
				} else {
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_blue_border);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_main));
					tempView.getCouponTextView.setText("购买");
				}
				// Unlike the other types, this sold-out check runs even when the user already
				// holds one, so it overrides "再次购买".
				if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
					tempView.getCouponTextView.setBackgroundResource(R.drawable.shape_gray_border_bg2);
					tempView.getCouponTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
					tempView.getCouponTextView.setText("已售罄");
				}
				break;
			}
			tempView.getCouponTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing unless status is 0, and a type-0 coupon already held cannot
					// be collected again.
					if (couponInfo.status != 0 || (couponInfo.couponType == 0 && couponInfo.couponCount > 0)) {
						return;

					}
					if (couponInfo.couponType == 0 || couponInfo.couponType == 1) {
						if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
							OptionDialog.showBuyTip(context, context.getResources().getString(R.string.get_over));
							return;
						}
						// couponCount is raised before the request so the redraw shows the coupon
						// as held right away. collectCoupon sets collectingId before the redraw so
						// the row shows the pending label, and undoCollectCount lowers the count
						// again if the request fails.
						couponInfo.couponCount = couponInfo.couponCount + 1;
						collectCoupon(couponInfo.couponId);
						notifyDataSetChanged();
					}else if (couponInfo.couponType == 2 || couponInfo.couponType == 3){
						// A type-2 coupon already held ignores the tap; type 3 can be bought
						// again.
						if(listener != null && (couponInfo.couponCount <= 0 || couponInfo.couponType != 2)){
							if (couponInfo.totalCount > 0 && couponInfo.totalCount == couponInfo.usedCount) {
								OptionDialog.showBuyTip(context, context.getResources().getString(R.string.buy_over));
								return;
							}
							// myUseLimit 0 means no per-user limit. With a limit of 2 and
							// couponCount 2, 3 > 2, so the limit tip is shown instead of buying.
							if(couponInfo.myUseLimit > 0 && couponInfo.myUseLimit < (couponInfo.couponCount + 1)){
								OptionDialog.showBuyTip(context, context.getResources().getString(R.string.limit_over));
								return;
							}
							MobclickAgent.onEvent(context, "productdetail_2");
							listener.payCoupon(couponInfo, position);
						}
					}
				}
			});
		}

		// Status 3 replaces the date range with "已过期".
		if (couponInfo.status == 3) {
			tempView.item_card_date.setText("已过期");
		} else {
			tempView.item_card_date.setText(TimeUtil.changeToFormat(couponInfo.startTime, 1) + "-"
					+ TimeUtil.changeToFormat(couponInfo.endTime, 5));
		}
		if (couponInfo.totalCount == 0) {
			tempView.item_got.setText("不限人数");
		} else {
			// Types above 1 count purchases and the others count collections.
			if(couponInfo.couponType > 1){
				tempView.item_got.setText("已购" + couponInfo.usedCount);
			}else{
				tempView.item_got.setText("已领取" + couponInfo.usedCount);
			}
		}
		tempView.view_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the entry from the list at click time, not from the captured couponInfo.
				// Types 2/3 open the coupon detail by id string and the others open the shop page.
				CouponInfo mcommonInfo = list.get(position);
				if (mcommonInfo != null) {
					if(mcommonInfo.couponType == 2 || mcommonInfo.couponType == 3){
						PrivilegeDetailActivity.startCouponDetail(context, mcommonInfo.couponId+"");
					}else{
						ShopDetailActivity.startThisActivity(context, mcommonInfo.shopId);
					}
				}
			}
		});
		tempView.applyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCouponApplyDialog(couponInfo);
			}
		});
		return convertView;
	}

	public class TempView {
		public View view_coupon;
		public TextView item_card_date;
		public TextView getCouponTextView;
		public TextView item_got;
		public TextView applyTextView;
		public TextView tv_shop_name;
		public ProgressImageView iv_coupon_image;
	}

	/**
	 * Builds new options for each row: a flat colour is shown while loading, for an empty URI and
	 * on failure, with memory and disk caching and a 200 ms fade-in. RGB_565 stores 2 bytes per
	 * pixel instead of ARGB_8888's 4.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.color.color_e1dfdf)
				.showImageForEmptyUri(R.color.color_e1dfdf).showImageOnFail(R.color.color_e1dfdf).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 显示全部数据
	 */
	public void expand() {
		isExpand = true;

		notifyDataSetChanged();
	}

	/**
	 * 显示1条数据
	 */
	public void collaps() {
		// Keeps the list as it is; only getCount changes, down to one row.
		isExpand = false;

		notifyDataSetChanged();
	}

	/**
	 * The id is stored before sending so the pending row and both callbacks can find the coupon.
	 */
	private void collectCoupon(long couponId) {
		collectingId = couponId;
		GApp.instance().getWtHttpManager().collectCoupon(this, couponId, REQUEST_COLLECT);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (token == REQUEST_COLLECT) {
			if (resultData != null && resultData.isSuccess()) {
				if (listener != null) {
					listener.onSuccess();
				}
				// Marks the matching coupon's couponStatus as 1 and clears collectingId; the
				// couponCount already raised in the click handler is kept.
				if (collectingId > 0 && list != null) {
					for (int i = 0; i < list.size(); i++) {
						CouponInfo couponInfo = list.get(i);
						if (couponInfo.couponId == collectingId) {
							couponInfo.couponStatus = 1;
							collectingId = -1;
							notifyDataSetChanged();
						}
					}
				}

			} else {
				// The rollback must run before collectingId is cleared, since undoCollectCount
				// finds the coupon by that id and does nothing when it is -1.
				undoCollectCount();
				collectingId = -1;
				ToastUtil.showShort("领取失败");
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does not check the token, so any network error delivered to this callback counts as a failed
	 * collect.
	 */
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		undoCollectCount();
		collectingId = -1;
		ToastUtil.showShort("领取失败");
		notifyDataSetChanged();
	}

	/**
	 * Lowers the count of the first matching coupon only, and never below 0.
	 */
	private void undoCollectCount() {
		if (collectingId != -1 && list != null) {
			for (CouponInfo info : list) {
				if (info != null && info.couponId == collectingId && info.couponCount > 0) {
					info.couponCount = info.couponCount - 1;
					break;
				}
			}
		}
	}

	public void setOnCouponListener(OnCouponListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示优惠券说明及有效期(自定义dialog)
	 */
	private void showCouponApplyDialog(final CouponInfo info) {
		// Shows the coupon's agreement text followed by its end date; the close button and a tap
		// on the content both dismiss it. dd holds the most recently opened dialog.
		View vis = LayoutInflater.from(context).inflate(R.layout.view_tip, null);

		dd = OptionDialog.showSimpleViewDialog(context, vis);

		TextView tv_msg = (TextView) vis.findViewById(R.id.tv_msg);
		tv_msg.setText(info.agreement + "\n\n有效期至：" + getDate(info.endTime));

		vis.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dd.dismiss();
			}
		});

		vis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dd.dismiss();
			}
		});
	}

	/**
	 * 显示领取/可用时间提示
	 */
	private void showCouponDateDialog(CouponInfo info) {
		// Types 2/3 get the title "可用时间" and all others get "领取时间".
		if (info.couponType == 2 || info.couponType == 3) {
			OptionDialog.showCouponTimeDialog(context, "可用时间", info);
		} else {
			OptionDialog.showCouponTimeDialog(context, "领取时间", info);
		}
	}

	/**
	 * Expects the string to begin with a yyyy-MM-dd date. The first 10 characters are split on
	 * '-', so "YYYY-MM-DD hh:mm" becomes "YYYY年MM月DD日". Null or empty input returns null, and
	 * input shorter than 10 characters throws.
	 */
	private String getDate(String date) {
		String dateStr = null;
		if (date != null && !"".equals(date)) {
			String[] ch = date.substring(0, 10).split("-");
			dateStr = ch[0] + "年" + ch[1] + "月" + ch[2] + "日";
		}
		return dateStr;
	}
}
