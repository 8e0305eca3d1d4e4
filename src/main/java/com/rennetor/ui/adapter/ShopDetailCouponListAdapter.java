/*
 * Feeds coupon rows to a list view, showing only the first coupon until expanded, and labels each
 * row's action button from the coupon's type and counts. Taps on that button take one of two
 * paths: a collect request sent through the app's HTTP manager with this adapter as callback, or a
 * payCoupon call to the registered listener. During a collect, collectingId marks the coupon in
 * flight and couponCount is raised before the reply arrives. onSuccessful or onNetError then
 * either marks the coupon collected or rolls the count back through undoCollect and clears
 * collectingId.
 */
package com.rennetor.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShopDetailCouponListAdapter extends BaseAdapter implements UICallBack {
	/**
	 * Token passed with each collect request and matched again in onSuccessful.
	 */
	private static final int REQUEST_COLLECT = 1;

	private Context context;
	private ArrayList<CouponInfo> list;
	private LayoutInflater inflater;
	private OnCouponListener listener;
	private String dateFormat = "yyyy/MM/dd";
	/**
	 * While false, getCount reports at most one row, so only the first coupon is shown.
	 */
	private boolean isExpand = false;
	/**
	 * couponId of the collect request in flight, or -1 when none. getView, onSuccessful and
	 * undoCollect all match coupons against it, and only one id is held at a time.
	 */
	private long collectingId = -1;
	/**
	 * Holds the most recent apply dialog; both of its click handlers dismiss whatever this field
	 * refers to when tapped.
	 */
	Dialog dd = null;

	/**
	 * onSuccess fires after the server confirms a collect; payCoupon fires for type 2 and 3 taps
	 * that pass the sold-out and limit checks.
	 */
	public interface OnCouponListener {

		public void onSuccess();

		public void payCoupon(CouponInfo coupon, int position);
	}

	public ShopDetailCouponListAdapter(Context context,
			ArrayList<CouponInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are seen on the next
	 * redraw.
	 */
	public void refreshView(ArrayList<CouponInfo> mlist) {
		this.list = mlist;
		this.notifyDataSetChanged();
	}

	public ArrayList<CouponInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// Example: with 5 coupons, collapsed gives 1 and expanded gives 5; an empty list gives 0
		// either way.
		if (list == null) {
			return 0;
		} else if (isExpand) {
			return list.size();
		} else {
			return list.size() != 0 ? 1 : 0;
		}
	}
	/**
	 * Size of the whole list regardless of isExpand, unlike getCount.
	 */
	public int getTotalCount(){
		if (list == null) {
			return 0;
		} else{
			return list.size();
		}
	}

	@Override
	public CouponInfo getItem(int position) {
		// Returns null for an out-of-range position instead of throwing.
		return list != null && position >= 0 && list.size() > position ? list
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CouponInfo info = list.get(position);
		TempView tempView;
		// A recycled view without a holder tag is inflated again, as if none were given.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_coupon_shop, null);
			tempView = new TempView();
			tempView.shopNameTextView = (TextView) convertView
					.findViewById(R.id.shopNameTextView);
			tempView.applyTextView = (TextView) convertView
					.findViewById(R.id.applyTextView);
			// Saves the layout's original icons once per inflated view, so a reused view that
			// showed the status 3 icon can be restored for other statuses.
			tempView.applyDrawables = tempView.applyTextView.getCompoundDrawables();
			tempView.couponTitleTextView = (TextView) convertView
					.findViewById(R.id.couponTitleTextView);
			tempView.item_card_date = (TextView) convertView
					.findViewById(R.id.item_card_date);
			tempView.getCouponTextView = (TextView) convertView
					.findViewById(R.id.getCouponTextView);
			tempView.item_got = (TextView) convertView.findViewById(R.id.item_card_buy);
			tempView.hotImageView = (ImageView) convertView
					.findViewById(R.id.hotImageView);
			convertView.setTag(tempView);
		} else {
			tempView = (TempView) convertView.getTag();
		}
		if (info == null) {
			return null;
		} else {
			tempView.shopNameTextView.setText("[" + info.shopName + "]");
			tempView.couponTitleTextView.setText(info.title);
			tempView.hotImageView.setVisibility(info.isHot == 1 ? View.VISIBLE
					: View.INVISIBLE);
			tempView.item_card_date.setText(info.left_time);
			tempView.item_card_date
					.setVisibility(!TextUtils.isEmpty(info.left_time) ? View.VISIBLE
							: View.GONE);
			// While this coupon's collect is in flight, only the in-progress label is set; the
			// type switch and the click listener assignment are skipped.
			if (collectingId == info.couponId) {
				tempView.getCouponTextView.setText("领取中...");
			} else {
				// Picks the label and background from couponType and whether the user already
				// holds one (couponCount > 0). "None left" means totalCount > 0 and usedCount
				// equal to it. Example: totalCount 100 and usedCount 100 gives the exhausted
				// label. With totalCount 0 that label never appears.
				switch (info.couponType) {
				case 0:
					if (info.couponCount > 0) {
						tempView.getCouponTextView.setText("已领取");
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bt);
					} else {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("领取");
						if (info.totalCount > 0
								&& info.totalCount == info.usedCount) {
							tempView.getCouponTextView.setText("已抢光");
							tempView.getCouponTextView
									.setBackgroundResource(R.drawable.shape_white_border_bt);
						}// 判断优惠券已领完
					}
					break;
				case 1:

					if (info.couponCount > 0) {
						tempView.getCouponTextView.setText("再次领取");
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
					} else {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("领取");
						if (info.totalCount > 0
								&& info.totalCount == info.usedCount) {
							tempView.getCouponTextView.setText("已抢光");
							tempView.getCouponTextView
									.setBackgroundResource(R.drawable.shape_white_border_bt);
						}// 判断优惠券已领完
					}
					break;
				case 2:
					if (info.couponCount > 0) {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bt);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("已购买");
					} else {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("购买");
						if (info.totalCount > 0
								&& info.totalCount == info.usedCount) {
							tempView.getCouponTextView.setText("已售罄");
							tempView.getCouponTextView
									.setBackgroundResource(R.drawable.shape_white_border_bt);
						}
					}
					break;
				// Unlike types 0 to 2, the exhausted check here runs even when the user already
				// holds one, overriding the label chosen above.
				case 3:
					if (info.couponCount > 0) {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("再次购买");
					} else {
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bg);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						tempView.getCouponTextView.setText("购买");
					}
					// 判断是否已购买完
					if (info.totalCount > 0
							&& info.totalCount == info.usedCount) {
						tempView.getCouponTextView.setText("已售罄");
						tempView.getCouponTextView
								.setBackgroundResource(R.drawable.shape_white_border_bt);
						tempView.getCouponTextView.setTextColor(context
								.getResources().getColor(R.color.white));
					}
					break;
				default:
					break;
				}

				tempView.getCouponTextView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only coupons with status 0 react to taps.
								if (info.status == 0) {
									// A type 0 coupon already held cannot be collected again; type
									// 1 can.
									if (info.couponType == 0
											&& info.couponCount > 0) {
										return;
									}
									if (info.couponType == 0
											|| info.couponType == 1) {
										if (info.totalCount > 0
												&& info.totalCount == info.usedCount) {
											OptionDialog
													.showBuyTip(
															context,
															context.getResources()
																	.getString(
																			R.string.get_over));
										} else {
											// The count is raised before the request.
											// collectCoupon sets collectingId, so the redraw shows
											// the in-progress label. undoCollect lowers the count
											// again if the request fails.
											info.couponCount++;
											collectCoupon(info.couponId);
											notifyDataSetChanged();
										}
									} else if (info.couponType == 2
											|| info.couponType == 3) {
										// With no listener registered, taps on type 2 and 3
										// coupons do nothing.
										if (listener != null) {
											if (info.couponType == 2
													&& info.couponCount > 0) {
												return;
											}else if (info.totalCount > 0
													  && info.totalCount == info.usedCount) {
												OptionDialog.showBuyTip(context, context.getResources().getString(R.string.buy_over));
											}else if(info.myUseLimit>0&&info.couponCount+1>info.myUseLimit){
												OptionDialog.showBuyTip(context, context.getResources().getString(R.string.limit_over));
											}else {
												MobclickAgent.onEvent(context, "productdetail_2");
												listener.payCoupon(info, position);
											}
										}
									}
								}
							}
						});
			}
			// Status 3 hides the hot badge and swaps in a different apply icon. Other statuses get
			// the icons saved at inflation back, undoing any earlier swap on a recycled view.
			if (info.status == 3) {
				tempView.hotImageView.setVisibility(View.GONE);
				tempView.applyTextView.setTextColor(context.getResources().getColor(
						R.color.white));
				tempView.applyTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_my_coupon_info_white, 0, 0, 0);
			} else {
				tempView.applyTextView.setTextColor(context.getResources()
						.getColor(R.color.white));
				tempView.applyTextView.setCompoundDrawablesWithIntrinsicBounds(
						tempView.applyDrawables[0], tempView.applyDrawables[1],
						tempView.applyDrawables[2], tempView.applyDrawables[3]);
			}
			tempView.item_got.setText(info.left_user);
			tempView.item_got
					.setVisibility(!TextUtils.isEmpty(info.left_user) ? View.VISIBLE
							: View.GONE);
			// Rebound on every getView, so the dialog always shows the coupon currently at this
			// position.
			tempView.applyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCouponApplyDialog(info);
				}
			});

			return convertView;
		}
	}

	private class TempView {
		TextView shopNameTextView;
		TextView couponTitleTextView;
		TextView item_card_date;
		TextView applyTextView;
		ImageView hotImageView;
		TextView getCouponTextView;
		TextView item_got;
		Drawable[] applyDrawables;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void expand() {
		isExpand = true;
		this.notifyDataSetChanged();
	}

	public void collaps() {
		isExpand = false;
		this.notifyDataSetChanged();
	}

	/**
	 * collectingId is set before sending, so the reply can find the coupon in the list.
	 */
	private void collectCoupon(long couponId) {
		collectingId = couponId;
		GApp.instance().getWtHttpManager()
				.collectCoupon(this, couponId, REQUEST_COLLECT);
	}

	/**
	 * On success the listener hears first, then the matching coupon gets couponStatus 1 and
	 * collectingId is cleared. couponCount keeps its earlier increment. If no coupon matches, for
	 * example after refreshView swapped the list, collectingId stays set.
	 */
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case REQUEST_COLLECT:
			if (resultData != null && resultData.isSuccess()) {
				// 领取成功
				// 更改优惠券领取状态
				if (listener != null) {
					listener.onSuccess();
				}
				if (collectingId > 0 && list != null) {
					for (int i = 0; i < list.size(); i++) {
						CouponInfo coupon = list.get(i);
						// Once collectingId is reset to -1, later entries cannot match, so at most
						// one coupon is updated.
						if (coupon.couponId == collectingId)
						{
							coupon.couponStatus = 1;
							collectingId = -1;
							notifyDataSetChanged();
						}
					}
				}
			} else {
				// 领取失败
				undoCollect();
				collectingId = -1;
				ToastUtil.showShort("领取失败");
				notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Handles any network error the same way, without checking the token, and rolls back
		// before clearing collectingId.
		undoCollect();
		collectingId = -1;
		ToastUtil.showShort("领取失败");
		notifyDataSetChanged();
	}

	private void undoCollect() {
		if (collectingId > 0 && list != null) {
			for (CouponInfo coupon : list) {
				// The > 0 guard keeps couponCount from going below zero.
				if (coupon.couponId == collectingId && coupon.couponCount > 0) {
					coupon.couponCount--;
				}
			}
		}
	}

	public void setOnCouponListener(OnCouponListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the coupon's agreement text followed by its formatted end date; tapping the close
	 * button or the content dismisses the dialog.
	 */
	private void showCouponApplyDialog(CouponInfo info) {
		View vis = LayoutInflater.from(context).inflate(R.layout.view_tip, null);
		dd = OptionDialog.showSimpleViewDialog(context, vis);
		((TextView) vis.findViewById(R.id.tv_msg)).setText(
				info.agreement + "\n\n有效期至：" + getDate(info.endTime));
		vis.findViewById(R.id.bt_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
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
	 * Expects the first 10 characters in the form YYYY-MM-DD and rewrites them as year, month and
	 * day with Chinese unit characters. A shorter string throws StringIndexOutOfBoundsException,
	 * and fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException. Null or
	 * empty input returns null, which is then appended as the text "null".
	 */
	private String getDate(String time) {
		if (time != null && !"".equals(time)) {
			String[] ch = time.substring(0, 10).split("-");
			return ch[0] + "年" + ch[1] + "月" + ch[2] + "日";
		} else {
			return null;
		}
	}
}
