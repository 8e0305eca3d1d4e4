/*
 * Renders the adviser rows that MyOrderSelectActivity builds for one date and reports row taps
 * back to it. It fills, in place, the list it was constructed with, so the activity and the
 * adapter share one row list. getView binds name, price or struck-through price, rating and
 * avatar. It shows a slot time block only on rows flagged as the first of their slot. It marks the
 * row whose indexDate equals the key set by setKey. Avatar taps open a detail dialog, comment taps
 * open the adviser's comments, and row taps go to the registered BuyerClickListener.
 */
package com.rennetor.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.DayInfo;
import com.rennetor.entity.MyBuyerInfo;
import com.rennetor.ui.view.SimpleDateView;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderSelectAdapter extends BaseAdapter {

	private ArrayList<MyBuyerInfo> mbuys;
	
	/**
	 * Selection key compared with each row's indexDate; it starts empty, so no row is checked
	 * until the activity calls setKey.
	 */
	String keys = "";

	public void setKey(String key) {
		keys = key;
	}

	/**
	 * Most recently shown detail dialog, so the close icon dismisses the dialog that is currently
	 * open.
	 */
	Dialog dd = null;

	public interface BuyerClickListener {
		void onItemClick(View v, int pos);
	}

	BuyerClickListener ll;

	public MyOrderSelectAdapter(Context context, ArrayList<MyBuyerInfo> buys) {
		this.context = context;
		mbuys = buys;
	}
	
	public ArrayList<MyBuyerInfo> getListData() {
		return mbuys;
	}

	@Override
	public int getCount() {
		return mbuys == null ? 0 : mbuys.size();
	}

	/**
	 * Replaces the contents of the shared list, not the reference; passing the shared list itself
	 * changes nothing and sends no notification.
	 */
	public void refreshData(ArrayList<MyBuyerInfo> data) {
		if(data != mbuys){
			if(mbuys != null){
				mbuys.clear();
			}
			mbuys.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return mbuys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setBuyerClickListener(BuyerClickListener listener) {
		ll = listener;
	}

	Context context;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BuyerItem hold;
		// Reuses the holder stored in the view tag; a view without a tag gets a fresh layout and
		// holder.
		if (convertView != null && convertView.getTag() != null) {
			hold = (BuyerItem) convertView.getTag();

		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_buyer_list, null);
			hold = new BuyerItem();

			hold.unameTv = (TextView) convertView.findViewById(R.id.tv_uname);
			hold.priceTv = (TextView) convertView.findViewById(R.id.tv_buyer_price);
			hold.dispriceTv = (TextView) convertView.findViewById(R.id.tv_disprice);
			hold.headerIv = (ImageView) convertView
					.findViewById(R.id.iv_buyder_logo);
			hold.checkIv = (ImageView) convertView.findViewById(R.id.iv_check);

			hold.sp = (SimpleDateView) convertView.findViewById(R.id.view_day);
			hold.rb = (RatingBar) convertView.findViewById(R.id.rate_star);
			hold.cmtTv = (TextView) convertView.findViewById(R.id.tv_cmts);
			hold.buyerView = convertView.findViewById(R.id.view_buyer);

			convertView.setTag(hold);
		}
		MyBuyerInfo minfo = mbuys.get(position);

		if (minfo != null) {
			hold.unameTv.setText("" + minfo.name);
			
			if(minfo.indexDate.equals(keys)) {
				hold.checkIv.setSelected(true);
			}else {
				hold.checkIv.setSelected(false);
			}
			
			// Rows are recycled, so the strike-through flag must be cleared explicitly when prices
			// match. The original price is made INVISIBLE, not GONE, so it keeps its space.
			if (minfo.price == minfo.disPrice) {
				hold.priceTv.getPaint().setFlags(hold.priceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				hold.priceTv.setVisibility(View.INVISIBLE);
				hold.dispriceTv.setTextColor(context.getResources().getColor(R.color.color_333333));
				hold.dispriceTv.setText("￥" + StringUtil.getSimpleFloat(minfo.getFloatPrice()));
			} else {
				hold.priceTv.getPaint().setFlags(hold.priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				hold.priceTv.setVisibility(View.VISIBLE);
				hold.priceTv.setText("￥" + StringUtil.getSimpleFloat(minfo.getFloatPrice()));
				hold.dispriceTv.setText("￥" + StringUtil.getSimpleFloat(minfo.getFloatDisPrice()));
				hold.dispriceTv.setTextColor(context.getResources().getColor(R.color.color_ee6876));
			}

			hold.rb.setRating(minfo.star);
			ImageLoader.getInstance()
					.displayImage(
							minfo.logoUrl,
							hold.headerIv,
							GApp.instance().getCircleDisplayImageOptions(
									R.drawable.icon_shop_default,
									R.drawable.icon_shop_default,
									R.drawable.icon_shop_default));
			// Index 1 marks the first adviser of a time slot; only that row shows the slot's state
			// and time range, here from and to joined together.
			if (minfo.index == 1) {
				hold.sp.setVisibility(View.VISIBLE);
				DayInfo day = minfo.day;
				if (day != null) {
					hold.sp.setState(day.getIndex());
					hold.sp.setStartTime(day.from + day.to);
				}
			} else {
				hold.sp.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so that a recycled view reports the id and
			// position of its current row.
			final long buyerid = minfo.uid;
			hold.cmtTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "houseselectshopper_1");
					MyCmtListActivity.startBuyerComments(context, buyerid);
				}
			});

			hold.buyerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ll != null) {
						ll.onItemClick(v, position);
					}
				}

			});
			final String title = minfo.name;
			final String msg = minfo.desc;
			final String url = minfo.logoUrl;

			hold.headerIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "houseselectshopper_3");
					View conv = LayoutInflater.from(context).inflate(
							R.layout.view_show_buyer, null);
					TextView titleTv = (TextView) conv
							.findViewById(R.id.tv_title);
					TextView msgTv = (TextView) conv.findViewById(R.id.tv_msg);
					ImageView closeIv = (ImageView) conv
							.findViewById(R.id.iv_close);
					titleTv.setText("美衣顾问:" + title);
					msgTv.setText(msg);
					ImageView headerIv = (ImageView) conv
							.findViewById(R.id.iv_header);
					closeIv.setClickable(true);
					closeIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dd != null)
								dd.dismiss();
						}
					});

					ImageLoader.getInstance()
							.displayImage(url, headerIv,GApp.instance().getCircleDisplayImageOptions(
												R.drawable.icon_shop_default,
												R.drawable.icon_shop_default,
												R.drawable.icon_shop_default));
					AlertDialog.Builder bulder = new AlertDialog.Builder(
							context);
					// The dialog is shown before setContentView so that the custom layout replaces
					// the alert's own content.
					dd = bulder.create();
					dd.show();
					dd.setContentView(conv);

				}
			});

		}

		return convertView;
	}

	/**
	 * View holder stored in each row's tag so that getView finds views only once per inflated row.
	 */
	public class BuyerItem {
		public TextView priceTv;
		public TextView dispriceTv;
		public ImageView headerIv;
		public TextView unameTv;

		public SimpleDateView sp;
		public RatingBar rb;
		public TextView cmtTv;

		public ImageView checkIv;
		public View buyerView;
	}

}
