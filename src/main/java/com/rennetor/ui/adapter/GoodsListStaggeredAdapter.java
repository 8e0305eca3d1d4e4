/*
 * Binds a list of goods to staggered grid rows, each row showing name, price, optional stamp and a
 * thumbnail whose height comes from the stored image size or from a random per-position ratio.
 * Favorite and delete taps send a request through WTHttpManager with this adapter as the callback
 * and a token naming the operation. setPosition records the single row whose request is pending
 * and blocks new requests until onSuccessful or onNetError clears it. On success the cached list
 * entry is updated or removed and every row is rebound. Height ratios live in a static cache, so
 * they are shared by every instance of the adapter.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class GoodsListStaggeredAdapter extends BaseAdapter implements  UICallBack{

	/**
	 * Callbacks to the host; each position is the one captured when the row was last bound.
	 */
	public interface GoodsEventListener {
		public void onItemSingleClick(int position, GoodsBaseInfo goodInfo);

		public void onEditBtnClick(int postion, GoodsBaseInfo goodInfo);
	}

	private GoodsEventListener listener;
	private ArrayList<GoodsBaseInfo> list = null;
	private Context context;
	/**
	 * Index of the row with a request in flight, or -1 when none; while it is 0 or more, no other
	 * favorite or delete request is sent.
	 */
	private int setPosition = -1;
	/**
	 * Read once at construction; rows whose shop id equals it get delete and edit buttons instead
	 * of the favorite button.
	 */
	private long myShopId = 0;
	/**
	 * Tokens passed with each request and handed back in the callback to choose the result
	 * handling.
	 */
	private final static int REQUEST_ADD_FAVORITE = 1;
	private final static int REQUEST_DEL_FAVORITE = 2;
	private final static int REQUEST_DEL_GOODS = 3;

	public boolean isEdit = false;

	private LayoutInflater inflater;
	private final Random mRandom;

	/**
	 * Holder whose progress bar was last shown, so hideProgressView can restore it when the
	 * response arrives.
	 */
	private TempGoodItem handlerItem = null;

	/**
	 * Static and keyed by position, so a position keeps the same fallback height across rebinds
	 * and across adapter instances.
	 */
	private final static SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

	public GoodsListStaggeredAdapter(Context c, ArrayList<GoodsBaseInfo> list) {
		this.list = list;
		this.context = c;
		mRandom = new Random();
		inflater = LayoutInflater.from(context);
		myShopId = GApp.instance().getUserInfo().shopId;
	}

	public int getCount() {

		return list == null ? 0 : list.size();
	}

	@Override
	public GoodsBaseInfo getItem(int position) {
		// Out-of-range positions or a null list give null instead of throwing.
		if (list != null && position >= 0 && list.size() > position) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after a removal the later rows take new ids.
		return position;

	}

	// 创建View方法
	public View getView(int pos, View convertView, ViewGroup parent) {
		final TempGoodItem item;
		// Reuses the holder stored in a recycled row's tag; otherwise inflates a new row and
		// caches its views.
		if (convertView != null && convertView.getTag() != null) {
			item = (TempGoodItem) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_shop_detail_goods, null);
			item = new TempGoodItem();
			item.nameTv = (TextView) convertView.findViewById(R.id.nameTextView);
			item.goodPriceTv = (TextView) convertView.findViewById(R.id.priceTextView);
			item.discountPriceTv = (TextView) convertView.findViewById(R.id.discountPriceTextView);
			// Applied once at inflation; the strike-through flag stays on the paint when the row
			// is recycled.
			item.discountPriceTv.getPaint().setFlags(item.discountPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			item.favoriteBtn = (TextView) convertView.findViewById(R.id.favoriteBtn);
			item.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
			item.deleteBtn = convertView.findViewById(R.id.deleteBtn);
			item.editBtn = convertView.findViewById(R.id.editBtn);
			item.stampView = (ImageView) convertView.findViewById(R.id.stampImageView);
			item.favoriteProgressBar = convertView.findViewById(R.id.favoriteProgressBar);
			item.dateView = convertView.findViewById(R.id.view_date);
			item.picImageView = (ImageView) convertView.findViewById(R.id.picImageView);
			convertView.setTag(item);
		}
		// Relies on getCount having been above zero, so the list is non-null here.
		final GoodsBaseInfo goodsBaseInfo = list.get(pos);
		final ShopBaseInfo shopInfo = goodsBaseInfo.shopBaseInfo;
		item.nameTv.setText(goodsBaseInfo.goodName);
		// Only the first row shows the header: date as MM/dd over the weekday, plus the update
		// time.
		if (pos == 0) {
			item.dateView.setVisibility(View.VISIBLE);
			TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			String dates = getUpdate(goodsBaseInfo.updateTime);
			String w;
			if (goodsBaseInfo.updateTime != null) {
				// The weekday names are given Sunday first.
				w = TimeUtil.dateToWeek(goodsBaseInfo.updateTime, new String[] { "星期日", "星期一", "星期二", "星期三",
						"星期四", "星期五", "星期六" });
			} else {
				// Without an update time, the weekday comes from the current date.
				w = TimeUtil.dateToWeek(new Date(), new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
						"星期六" });
			}

			dateTv.setText(new StringBuilder().append(dates).append("\n").append(w).toString());
			TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			String timeStr = getUpdateTime(goodsBaseInfo.updateTime);
			// The color span covers only the time, so for "09:30" the five characters 0 to 5 are
			// colored and the suffix is not.
			SpannableString sp = new SpannableString(timeStr + "最新更新");
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_f56050)), 0,
					timeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			timeTv.setText(sp);
		} else {
			item.dateView.setVisibility(View.GONE);
		}
		// With a discount price, the main view shows it in the highlight color and the original
		// price appears struck through below; otherwise only the plain price is shown.
		if (!StringUtil.isEmptyString(goodsBaseInfo.discountPriceStr)) {
			item.discountPriceTv.setVisibility(View.VISIBLE);
			item.goodPriceTv.setText(goodsBaseInfo.discountPriceStr);
			item.goodPriceTv.setTextColor(context.getResources().getColor(R.color.color_f56050));
			item.discountPriceTv.setText(goodsBaseInfo.priceStr);
		} else {
			item.goodPriceTv.setTextColor(context.getResources().getColor(R.color.color_333333));
			item.discountPriceTv.setVisibility(View.GONE);
			item.goodPriceTv.setText(goodsBaseInfo.priceStr);
		}
		// The pending row skips binding its listeners and shows the progress bar in their place.
		if (setPosition != pos) {
			// One listener per bind captures this row's holder, goods entry and position.
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == item.deleteBtn) {
						OptionDialog.showSingleDialog(context, "删除", "确定删除本商品", "确定", "取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Checked again because another request may have started
										// while the dialog was open; setPosition is set after
										// delGoods because delGoods only sends while it is
										// negative.
										if (setPosition < 0) {
											showProgressView(item);
											delGoods(goodsBaseInfo.goodsId);
											setPosition = pos;
										}
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					} else if (v == item.favoriteBtn) {
						// Ignored while any row's request is still pending.
						if (setPosition >= 0) {
							return;
						}
						// favorite equal to 1 marks the goods as already favorited, so the tap
						// removes it.
						if (goodsBaseInfo.favorite == 1) {
							delFavorite(goodsBaseInfo.goodsId);
						} else {
							MobclickAgent.onEvent(context, "shopdetail_5");
							addFavorite(goodsBaseInfo.goodsId);
						}
						// Assigned after the request call because addFavorite and delFavorite only
						// send while setPosition is negative.
						setPosition = pos;
						showProgressView(item);
					} else if (v == item.editBtn) {
						if (listener != null) {
							listener.onEditBtnClick(pos, goodsBaseInfo);
						}
					}
				}
			};
			if (shopInfo != null && myShopId == shopInfo.shopId) {
				item.deleteBtn.setVisibility(View.VISIBLE);
				item.editBtn.setVisibility(View.VISIBLE);
				item.deleteBtn.setOnClickListener(clickListener);
				item.editBtn.setOnClickListener(clickListener);
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				item.favoriteBtn.setVisibility(View.INVISIBLE);
			} else {
				item.favoriteBtn.setVisibility(View.VISIBLE);
				item.deleteBtn.setVisibility(View.GONE);
				item.editBtn.setVisibility(View.GONE);
			}
			if (goodsBaseInfo.favorite == 1) {
				item.favoriteBtn.setSelected(true);
			} else {
				item.favoriteBtn.setSelected(false);
			}
			item.commentTextView.setText(goodsBaseInfo.commentCount + "");
			item.favoriteBtn.setOnClickListener(clickListener);
			item.favoriteProgressBar.setVisibility(View.GONE);
		} else {
			item.deleteBtn.setVisibility(View.GONE);
			item.favoriteBtn.setVisibility(View.GONE);
			item.favoriteProgressBar.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isEmptyString(goodsBaseInfo.getStampUrl())) {
			item.stampView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(goodsBaseInfo.getStampUrl(), item.stampView);
		} else {
			item.stampView.setVisibility(View.GONE);
		}

		// Only the first image id is used for the thumbnail.
		if (goodsBaseInfo != null && goodsBaseInfo.imgIds.length > 0) {

			ImageLoader.getInstance().displayImage(WTHttpManager.getThumImgUrl(goodsBaseInfo.imgIds[0]),
					item.picImageView, getDisplayImageOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
							String thumUrl = goodsBaseInfo.imgIds[0];
							if (view != null) {
								RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) view.getLayoutParams();
								// The ratio is the image width over half the screen width. For
								// example, on a 1080 px screen the half is 540, so a 1080 px wide
								// image gives 2.0, and an image height of 1440 becomes a row
								// height of 720.
								float ratio = getImgRatio(goodsBaseInfo.getImageWidth(thumUrl));
								int imgHeight = goodsBaseInfo.getImageHeight(thumUrl);
								if (ratio != 0 && imgHeight != 0) {
									lps.height = (int) (imgHeight / ratio);
								} else {
									// Fallback when the size is unknown: a cached ratio of 1.2 on
									// a 1080 px screen gives 1.2 * 540 = 648 px.
									lps.height = (int) (getPositionRatio(pos) * (Global.screenWidth / 2));
								}
								((ImageView) view).setLayoutParams(lps);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			// Cancelling stops a load started for this view's earlier row from filling it after
			// recycling.
			ImageLoader.getInstance().cancelDisplayTask(item.picImageView);
			item.picImageView.setImageResource(R.drawable.pictures_no_big);
		}

		// Rebound on every call, so the tap reports the current position and entry.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemSingleClick(pos, goodsBaseInfo);
				}
			}
		});

		return convertView;
	}

	private DisplayImageOptions getDisplayImageOptions() {
		// The same drawable serves for loading, empty URI and failure; bitmaps are cached in
		// memory and on disk, decoded as RGB_565, and faded in over 200 ms.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no_big).showImageForEmptyUri(R.drawable.pictures_no_big)
				.showImageOnFail(R.drawable.pictures_no_big).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(200)).build();

	}

	/**
	 * Returns the adapter's own list reference.
	 */
	public ArrayList<GoodsBaseInfo> getList() {
		return list;
	}

	/**
	 * Replaces the reference held by the adapter, then rebinds.
	 */
	public void refreshList(ArrayList<GoodsBaseInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A position at or beyond the list size is ignored.
	 */
	public void refreshList(int pos, GoodsBaseInfo info) {
		if (list != null && list.size() > pos) {
			list.set(pos, info);
			notifyDataSetChanged();
		}
	}

	public class TempGoodItem {
		public TextView nameTv;

		public TextView goodPriceTv;

		public TextView discountPriceTv;

		public TextView favoriteBtn;

		public TextView commentTextView;

		public View deleteBtn;

		public View editBtn;

		public ImageView stampView;

		public View dateView;

		public ImageView picImageView;

		private View favoriteProgressBar;
	}

	/**
	 * Sends nothing while another request is pending.
	 */
	private void delGoods(long id) {
		if (setPosition < 0) {
			GApp.instance().getWtHttpManager().delGoods(this, id, REQUEST_DEL_GOODS);
		}
	}

	private void addFavorite(long id) {
		if (setPosition < 0) {
			MobclickAgent.onEvent(context, "productdetail_3");
			GApp.instance().getWtHttpManager().addFavorite(this, id, 1, REQUEST_ADD_FAVORITE);
		}
	}

	private void delFavorite(long id) {
		if (setPosition < 0) {
			GApp.instance().getWtHttpManager().delFavorite(this, id, 1, REQUEST_DEL_FAVORITE);
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A null result is handled the same as a failed one.
		if (resultData != null && resultData.isSuccess()) {
			hideProgressView();
			switch (token) {
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("收藏成功");
				// Bounds checked because the list may have changed size or been replaced while the
				// request was out.
				if (list != null && list.size() > setPosition && setPosition >= 0) {
					GoodsBaseInfo info = list.get(setPosition);
					info.favorite = 1;
					info.favoriteCount += 1;
					notifyDataSetChanged();
				}
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("已取消收藏");
				if (list != null && list.size() > setPosition && setPosition >= 0) {
					GoodsBaseInfo info = list.get(setPosition);
					info.favorite = 0;
					info.favoriteCount -= 1;
					notifyDataSetChanged();
				}
				break;
			case REQUEST_DEL_GOODS:
				ToastUtil.showShort("已删除单品");
				if (list != null && list.size() > setPosition && setPosition >= 0) {
					// Removal shifts later entries down by one, and rebinding gives them their new
					// positions.
					list.remove(setPosition);
					notifyDataSetChanged();
				}
				break;
			}
		} else {
			switch (token) {
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("收藏失败");
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("取消收藏失败");
				break;
			case REQUEST_DEL_GOODS:
				ToastUtil.showShort("删除单品失败!");
				break;

			}
			// Rebinding brings back the pending row's buttons, since setPosition is -1 by the time
			// getView runs.
			notifyDataSetChanged();
		}
		setPosition = -1;
	}

	/**
	 * Swaps the row's buttons for the progress bar right away, before any rebind.
	 */
	private void showProgressView(TempGoodItem item) {
		item.favoriteProgressBar.setVisibility(View.VISIBLE);
		item.favoriteBtn.setVisibility(View.GONE);
		item.deleteBtn.setVisibility(View.GONE);
		handlerItem = item;
	}

	private void hideProgressView() {
		// Rows of the user's own shop have the favorite button hidden, so only the progress bar is
		// hidden for them.
		if (handlerItem != null && list != null && list.size() > setPosition && setPosition >= 0) {
			GoodsBaseInfo info = list.get(setPosition);
			if (info.shopBaseInfo != null && info.shopBaseInfo.shopId == myShopId) {
				handlerItem.favoriteProgressBar.setVisibility(View.GONE);
			} else {
				handlerItem.favoriteProgressBar.setVisibility(View.GONE);
				handlerItem.favoriteBtn.setVisibility(View.VISIBLE);
			}
		}
		// Runs even when no holder was recorded, so all rows are rebound.
		notifyDataSetChanged();
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		ToastUtil.showShort("操作失败，请重试!");
		hideProgressView();
		setPosition = -1;
	}

	public void setGoodsEventListener(GoodsEventListener listener) {
		this.listener = listener;
	}

	private String getUpdate(Date date) {
		// Month and day, used for the first row's date header.
		return TimeUtil.dateFormatToString(date, "MM/dd");
	}

	private String getUpdateTime(Date date) {
		// Hours and minutes, used for the first row's time line.
		return TimeUtil.dateFormatToString(date, "HH:mm");
	}

	/**
	 * 0.0 is the missing marker, which is safe because a generated ratio is never below 0.8.
	 */
	private double getPositionRatio(int position) {
		double ratio = sPositionHeightRatios.get(position, 0.0);
		// if not yet done generate and stash the height ratio for this position
		if (ratio == 0) {
			ratio = getRandomHeightRatio();
			sPositionHeightRatios.append(position, ratio);
			LogUtil.show("ShopDetailGoodsListAdapter", "getPositionRatio:" + position + " ratio:" + ratio); 
		}
		return ratio;
	}

	public float getImgRatio(int w) {
		// screenWidth / 2 is integer division done before the float cast, so a 1081 px screen
		// divides by 540.
		return w / (float) (Global.screenWidth / 2);
	}

	private double getRandomHeightRatio() {
		// nextDouble is in [0, 1); for example 0.6 / 1.5 + 0.8 gives 1.2.
		return (mRandom.nextDouble() / 1.5) + 0.8; // height will be about 0.8 - 1.47 times the width
	}
}
