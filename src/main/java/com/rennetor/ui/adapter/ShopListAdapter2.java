/*
 * Renders a ListView of shops. Each row shows the name with any keyword match coloured, the
 * address, a coupon badge, the logo, up to three goods with prices, and a follow button. A tap on
 * the follow button stores the row index in setPosition, swaps the button for a progress bar and
 * sends an add-favourite or delete-favourite request with this adapter as the callback.
 * onSuccessful or onNetError then updates that entry, resets setPosition to -1 and redraws the
 * list, so only one request is tracked at a time. Rows are recycled through a TempItem holder kept
 * as the view tag.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.indexlistview.CharacterParser;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShopListAdapter2 extends BaseAdapter implements UICallBack
{
	/**
	 * Tokens sent with each favourite request; onSuccessful switches on them to tell an add from a
	 * delete.
	 */
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DEL_FAVORITE = 2;
	private static final int TYPE_SHOP = 0;
	private static final int TYPE_POSTION = 1;
	private static final int TYPE_COUNT = 2;
	private int itemViewType;
	private LayoutInflater inflater;
	private ArrayList<ShopBaseInfo> list = null;
	private Context context;
	private int picWidth;
	private String keyword;
	private int currentType;
	/**
	 * Refreshed from the "update_count" preference on every getView. The value is 1-based and 0
	 * means no marker row.
	 */
	private long lookPostion;
	private static final String cacheKey_lastLookPostion="favorite.shopList.lastLookPostion";
	public ShopListAdapter2(Context shopContext,
			ArrayList<ShopBaseInfo> shops)
	{
		list = shops;
		this.context = shopContext;
		inflater = LayoutInflater.from(context);
		// Each goods image is a third of the screen width after a 5dp margin on each side. For
		// example, if dip2px(5) returns 15 and the width is 1080, then (1080 - 30) / 3 = 350.
		picWidth = (Global.screenWidth - DensityUtil.dip2px(5) * 2) / 3;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the ListView asks for no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public ShopBaseInfo getItem(int position)
	{
		// A null list or an out-of-range position gives null instead of throwing.
		return (list != null && position >= 0 && list.size() > position) ? list
				.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**   是否显示时间标题；近期、过期标题的显示位置 */
	private boolean isShowTitle=false; 
	/**
	 * -1 means not yet assigned. notifyDataSetChanged resets both so setTitleView2 can assign them
	 * again on the next pass.
	 */
	private int isShowRecentTitlePos=-1,isShowPassTitlePos=-1;
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		TempItem item = null;
		// A view is reused only if it already carries a holder; otherwise a fresh row is inflated
		// and its children are looked up once.
		if (convertView != null && convertView.getTag() != null)
		{
			item = (TempItem) convertView.getTag();
		} else
		{
			convertView = inflater.inflate(R.layout.item_shop, null);
			item=new TempItem();
			item.shohpView = convertView.findViewById(R.id.view_shop);
			item.item_look_postion = (LinearLayout) convertView.findViewById(R.id.item_look_postion);
			item.shopNameTv = (TextView) convertView
					.findViewById(R.id.item_shop_name);
			item.shopCouponTv = (TextView) convertView
					.findViewById(R.id.shopCouponTv);
			item.shopAddTv = (TextView) convertView
					.findViewById(R.id.item_shop_addr);
			item.shopDesc = (TextView) convertView
					.findViewById(R.id.item_shop_desc);
			item.headIv = (ImageView) convertView.findViewById(R.id.item_head_iv);
			item.shopFavoriteTv = (TextView) convertView
					.findViewById(R.id.item_shop_favorite);
			item.favoriteProgressBar=convertView.findViewById(R.id.favoriteProgressBar);
			item.goodsParentLayout=convertView.findViewById(R.id.goodsParentLayout);
			
			item.goodsViews[0] = convertView.findViewById(R.id.goodsLayout1);
			item.goodsViews[1] = convertView.findViewById(R.id.goodsLayout2);
			item.goodsViews[2] = convertView.findViewById(R.id.goodsLayout3);
			
			// One LayoutParams object is shared by all three goods images. Each image fills its
			// cell's width and is picWidth tall.
			RelativeLayout.LayoutParams picLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, picWidth);
			
			for(int i=0;i<item.goodsViews.length;i++){
				View goodsImageView=item.goodsViews[i].findViewById(R.id.imageView);
				goodsImageView.setLayoutParams(picLp);
			}
			convertView.setTag(item);
		}
		final ShopBaseInfo shopInfo = list.get(pos);
		setTitleView2(shopInfo, item, pos);
		// For example, a stored value of 5 shows the marker on the row at pos 4 and hides it on
		// every other row. Hiding matters because recycled views keep their old visibility.
		lookPostion = UserPrefManager.getPrefLong("update_count", 0);
		if (lookPostion != 0 && lookPostion-1 == pos) {
			item.item_look_postion.setVisibility(View.VISIBLE);
		}else {
			item.item_look_postion.setVisibility(View.GONE);
		}
		String shopName = shopInfo.shopName;
		if (!StringUtil.isEmptyString(keyword))
		{
			SpannableStringBuilder builder = new SpannableStringBuilder(shopName);
			String pinyin = CharacterParser.getInstance()
					.getSelling(shopName);
			// This match ignores case. For example, keyword "ab" in "xAbc" gives index 1 and
			// endIndex 3, so characters 1 and 2 are coloured.
			int index = shopName.toLowerCase().indexOf(keyword.toLowerCase());
			if (index != -1)
			{
				int endIndex = index + keyword.length();
				if (endIndex <= shopName.length())
				{
					builder.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.color_f56050)), index,
							endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// The match is against the getSelling string, not the name. So the leading characters
			// of the name whose pinyin covers the keyword are highlighted.
			// Unlike the indexOf match above, this check is case-sensitive.
			if (pinyin.startsWith(keyword))
			{
				// The prefix grows until its selling string is at least as long as the keyword.
				// For example, if each character maps to three letters and the keyword has five,
				// endIndex goes 1 (3 < 5), then 2 (6 ≥ 5), and two characters are coloured.
				int endIndex = 1;
				while (endIndex < shopName.length()
						&& CharacterParser.getInstance().getSelling(shopName.substring(0, endIndex)).length() < keyword.length())
					endIndex++;
				if (endIndex <= shopName.length())
				{
					builder.setSpan(new ForegroundColorSpan(context
							.getResources().getColor(R.color.color_f56050)), 0,
							endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			item.shopNameTv.setText(builder);
		} else
		{
			// Names are only shortened when no keyword is set. Names of 17 or more characters keep
			// their first 16 plus "...", so a 20-character name becomes 19 characters.
			String shname=shopInfo.shopName;
			if (shname.length()>=17) {
				shname = shname.substring(0, 16)+"...";
			}
			item.shopNameTv.setText(shname);
		}
		item.shopCouponTv.setVisibility(shopInfo.hasCoupons == 1 ? View.VISIBLE : View.GONE);
		item.shopAddTv.setText(shopInfo.address);
		// The row with a pending request is redrawn with the progress bar, so a refresh during the
		// request keeps it visible.
		if (setPosition == pos)
		{
			item.shopFavoriteTv.setVisibility(View.GONE);
			item.favoriteProgressBar.setVisibility(View.VISIBLE);
		} else
		{
			item.shopFavoriteTv.setVisibility(View.VISIBLE);
			item.favoriteProgressBar.setVisibility(View.GONE);
			// Copied to a final local so the anonymous listener can reach this row's holder.
			final TempItem newItem=item;
			OnClickListener listener = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only one pending row is tracked, so clicks are ignored while a request
					// runs. onSuccessful uses it to find which entry to update.
					if (setPosition != -1)
					{
						return;
					}
					setPosition = pos;
					if (v == newItem.shopFavoriteTv)
					{
						// favorite == 1 means the shop is already followed, so a tap removes it.
						if (shopInfo.favorite == 1)
						{
							delFavorite(shopInfo.shopId);
						} else
						{
							addFavorite(shopInfo.shopId);
						}
					}
					showProgressView(newItem);
				}
			};
			// The label, colour and border reflect the favourite flag; the two literals are
			// "followed" and "+follow".
			if (shopInfo.favorite == 1)
			{
				item.shopFavoriteTv.setText("已关注");
				item.shopFavoriteTv.setTextColor(context.getResources().getColor(R.color.color_d2ccc5));
				item.shopFavoriteTv.setBackgroundResource(R.drawable.shape_gray_border_bg);
			} else
			{
				item.shopFavoriteTv.setText("+关注");
				item.shopFavoriteTv.setTextColor(context.getResources().getColor(R.color.color_main));
				item.shopFavoriteTv.setBackgroundResource(R.drawable.shape_green_border_bg);
			}
			item.shopFavoriteTv.setOnClickListener(listener);
		}
		
		int viewSize=item.goodsViews.length;
		// If the shop has no goods, the whole goods area is GONE. Otherwise the three slots are
		// filled in order.
		if (shopInfo.goodsList != null && shopInfo.goodsList.size() > 0)
		{
			item.goodsParentLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < viewSize; i++)
			{
				final View itemView = item.goodsViews[i];
				ProgressImageView imageView = (ProgressImageView) itemView
						.findViewById(R.id.imageView);
				imageView.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
				final TextView goodPrice = (TextView) itemView
						.findViewById(R.id.item_shop_good_price);
				final TextView discountPrice = (TextView) itemView
						.findViewById(R.id.goodDiscountPrice);
				
				ImageView stampImageView=(ImageView)itemView.findViewById(R.id.stampImageView);
				// Slots past the end of goodsList become INVISIBLE rather than GONE, so the filled
				// slots keep their widths.
				if (shopInfo.goodsList != null && shopInfo.goodsList.size() > i)
				{
					item.goodsViews[i].setVisibility(View.VISIBLE);

					GoodsBaseInfo goodsInfo = shopInfo.goodsList.get(i);
					if (goodsInfo.imgIds != null && goodsInfo.imgIds.length > 0)
					{
						// Loads the thumbnail of the first image id. The ProgressImageView is also
						// passed as Universal Image Loader's progress listener, so it can draw
						// load progress.
						ImageLoader.getInstance()
							.displayImage(
								WTHttpManager.getThumImgUrl(goodsInfo.imgIds[0]),imageView,null,null,imageView);
					}
					else
					{
						// Cancelling any pending load stops a recycled view from later receiving
						// an image meant for other goods.
						ImageLoader.getInstance().cancelDisplayTask(imageView);
						imageView.setImageBitmap(null);
					}
					// With a discount, the struck-through discountPrice view shows the original
					// priceStr and goodPrice shows the discount in bold and colour. Without one,
					// goodPrice shows priceStr in plain color_333333.
					if (!StringUtil.isEmptyString(goodsInfo.discountPriceStr))
					{
						discountPrice.setVisibility(View.VISIBLE);
						// 设置删除线
						discountPrice.getPaint().setFlags(discountPrice.getPaint().getFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						discountPrice.setText(goodsInfo.priceStr);

						String price = goodsInfo.discountPriceStr;
						SpannableString sn = new SpannableString(price);
						sn.setSpan(new StyleSpan(Typeface.BOLD), 0,
								price.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						sn.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.color_f56050)), 0,
								price.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						goodPrice.setText(sn);

					} else
					{
						discountPrice.setVisibility(View.GONE);

						String price = goodsInfo.priceStr;
						SpannableString sn = new SpannableString(price);
						sn.setSpan(new StyleSpan(Typeface.NORMAL), 0,
								price.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						goodPrice.setText(sn);
						goodPrice.setTextColor(context.getResources().getColor(
								R.color.color_333333));
					}
					stampImageView.setVisibility(View.GONE);
				}else{
					item.goodsViews[i].setVisibility(View.INVISIBLE);
				}
			}
		}else{
			item.goodsParentLayout.setVisibility(View.GONE);
		}
		item.shopDesc.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				shopInfo.getShopLogoUrl(), item.headIv);
		
		
		// The entry is read from list at click time, so a tap follows whatever list is current.
		item.shohpView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopBaseInfo info = list.get(pos);
				if (info != null) {
					ShopDetailActivity.startThisActivity(context, info.shopId);
				}
				
			}
		});
		return convertView;
	}
	
	
	/**
	 * Clears the title positions before every redraw, including the redraws triggered by favourite
	 * results.
	 */
	public void notifyDataSetChanged()
	{
		isShowRecentTitlePos=-1;
		isShowPassTitlePos=-1;
		super.notifyDataSetChanged();
	}
	

	/**
	 * Takes effect on the next getView, so the caller must refresh the list to see new
	 * highlighting.
	 */
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * Records the first row whose goods were updated within RECENT_TIME as the recent-title
	 * position, and the first older row as the past-title position. A gap of exactly RECENT_TIME
	 * sets neither. This needs goodsLastUpdateTime to be non-null whenever isShowTitle is set.
	 */
	private void setTitleView2(ShopBaseInfo shopInfo, TempItem item, int pos) {
		if(isShowTitle){
			if(isShowRecentTitlePos != pos && isShowRecentTitlePos < 0){//近期标题的显示位置还没有被赋值
				long currentTime=System.currentTimeMillis();
				if(currentTime-shopInfo.goodsLastUpdateTime.getTime()<RECENT_TIME){
					isShowRecentTitlePos=pos;
				}
			} 
			if(isShowPassTitlePos != pos && isShowPassTitlePos < 0 ){//过期标题的显示位置还没有被赋值
				long currentTime=System.currentTimeMillis();
				if(currentTime-shopInfo.goodsLastUpdateTime.getTime()>RECENT_TIME){//过期情报
					isShowPassTitlePos=pos;
				}
			}
		}
	}
	
	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	
	/**
	 * Keeps the caller's list itself, so later changes to it show on the next redraw.
	 */
	public void refreshList(ArrayList<ShopBaseInfo> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<ShopBaseInfo> getList()
	{
		return list;
	}

	// 请求结果回调
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token)
	{
		// The progress view is hidden first for both success and failure. hideProgressView also
		// triggers a redraw.
		hideProgressView();
		if (resultData != null && resultData.isSuccess())
		{
			switch (token)
			{
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("关注成功");
				// The index is checked again because refreshList may have replaced the list while
				// the request ran.
				if (list != null && list.size() > setPosition && setPosition >= 0)
				{
					ShopBaseInfo info = list.get(setPosition);
					if (info != null)
					{
						info.favorite = 1;
						// Updates the local copy so the button and count change without reloading
						// from the server.
						info.favoriteCount++;
						notifyDataSetChanged();
					}
				}
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("已取消关注");
				if (list != null && list.size() > setPosition && setPosition >= 0)
				{
					ShopBaseInfo info = list.get(setPosition);
					info.favorite = 0;
					info.favoriteCount--;
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		} else
		{
			switch (token)
			{
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("关注失败");
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("取消关注失败");
			default:
				break;
			}
		}
		// Cleared after every result so the next tap on any row is accepted.
		setPosition = -1;
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token)
	{
		ToastUtil.showShort("操作失败，请重试!");
		// Reset before hideProgressView's redraw, so the row draws its follow button again instead
		// of the progress bar.
		setPosition = -1;
		hideProgressView();
	}

	private void addFavorite(long id)
	{
		// This adapter is the callback and the token tags the request, so the reply arrives in
		// onSuccessful or onNetError.
		GApp.instance().getWtHttpManager()
				.addFavorite(this, id, 2, REQUEST_ADD_FAVORITE);
	}

	private void delFavorite(long id)
	{
		GApp.instance().getWtHttpManager()
				.delFavorite(this, id, 2, REQUEST_DEL_FAVORITE);
	}

	/**
	 * Index of the row whose favourite request is pending, or -1 when none is pending.
	 */
	private int setPosition = -1;
	/**
	 * Holder whose progress bar was last shown; hideProgressView restores its follow button.
	 */
	private TempItem handlerItem = null;

	private void showProgressView(TempItem item)
	{
		item.favoriteProgressBar.setVisibility(View.VISIBLE);
		item.shopFavoriteTv.setVisibility(View.GONE);
		handlerItem = item;
	}

	private void hideProgressView()
	{
		if (handlerItem != null)
		{
			handlerItem.favoriteProgressBar.setVisibility(View.GONE);
			handlerItem.shopFavoriteTv.setVisibility(View.VISIBLE);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. goodsViews holds the three
	 * goods slots.
	 */
	public class TempItem
	{
		public View shohpView;
		public TextView shopNameTv;
		public TextView shopCouponTv;
		public TextView shopAddTv;
		public TextView shopDesc;
		public ImageView headIv;
		public LinearLayout item_look_postion;
		public TextView starCountTextView;
		public TextView shopFavoriteTv;
		public View[] goodsViews=new View[3];
		public View goodsParentLayout;
		private View favoriteProgressBar;
	}
	/** 近期的时间范围：3(天)天*24(小时)小时*3600秒*1000(毫秒) */
	private static final long RECENT_TIME=3*24*3600*1000;
	private  String[] weeks=new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
	
	 
	
}
