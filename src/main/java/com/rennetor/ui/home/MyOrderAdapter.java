/*
 * Backs a list of goods in which the last position is always an "add" cell. The constructor and
 * refreshData copy the given goods and append one placeholder item with mode 1, so getCount is the
 * goods count plus one. getView reuses or inflates a row for each position. It fills a goods cell
 * (mode 0) with brand, prices, image, title and selection state, or shows only the add button for
 * the placeholder. Clicks go to the single GoodItemClickListener set through
 * setOnItemClickListener and are ignored while none is set.
 */
package com.rennetor.ui.home;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Goods list adapter; the last item is always an "add" cell (mode 1).
 */
public class MyOrderAdapter extends BaseAdapter {

	private int cell_widht = 0;
	private int cheight = 0;
	public Context context;
	/**
	 * A private copy of the caller's goods plus the trailing placeholder; its indexes are the
	 * adapter positions.
	 */
	ArrayList<GoodsBaseInfo> mgoods;
	private int cell_height = 0;
	public GoodItemClickListener ll;

	public MyOrderAdapter(Context context, ArrayList<GoodsBaseInfo> goods) {
		this.context = context;
		this.mgoods = new ArrayList<>();
		// The goods are copied into a new list, so later changes to the caller's list only show
		// after refreshData.
		this.mgoods.addAll(goods);
		GoodsBaseInfo add = new GoodsBaseInfo();
		add.mode = 1;
		this.mgoods.add(add);
		cell_widht = Global.screenWidth / 2;
		// The cell is half the screen wide and 6/5 of that tall, using integer division; a 1080 px
		// screen gives 540 and 648.
		cell_height = cell_widht * 6 / 5;
	}

	/**
	 * Rebuilds the list the same way as the constructor; the placeholder has to be appended again
	 * because clear removed it, and notifyDataSetChanged makes the list ask for its rows again.
	 */
	public void refreshData(ArrayList<GoodsBaseInfo> goods) {
		if (this.mgoods == null) {
			mgoods = new ArrayList<>();
		}
		mgoods.clear();
		this.mgoods.addAll(goods);
		GoodsBaseInfo add = new GoodsBaseInfo();
		add.mode = 1;
		this.mgoods.add(add);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mgoods == null ? 0 : mgoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mgoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across refreshData.
		return position;
	}

	public void setOnItemClickListener(GoodItemClickListener listener) {
		this.ll = listener;
	}

	/**
	 * View holder stored as the row's tag, so findViewById runs only when a row is inflated.
	 */
	public class MyItem {

		public ImageView logoIv;

		public TextView titleTv;

		public TextView disPriceTv;

		public TextView priceTv;

		public TextView brandTv;

		public TextView buyTv;

		public View left;

		public View right;

		public View bt;

	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		MyItem holder;
		// A recycled view without a holder tag is inflated again, so the cast in the else branch
		// only ever sees a MyItem. The "add" cell is always inflated afresh, so it never shows a
		// recycled goods cell's image, texts or listeners.
		if (convertView == null || convertView.getTag() == null || mgoods.get(pos).mode == 1) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_goods_list, null);
			holder = new MyItem();
			holder.logoIv = (ImageView) convertView
					.findViewById(R.id.iv_good_logo);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.tv_good_title);
			holder.disPriceTv = (TextView) convertView
					.findViewById(R.id.tv_good_dis_price);
			holder.buyTv = (TextView) convertView
					.findViewById(R.id.tv_good_buy);
			holder.priceTv = (TextView) convertView
					.findViewById(R.id.tv_good_price);
			holder.brandTv = (TextView) convertView
					.findViewById(R.id.tv_good_brand);
			holder.left = convertView.findViewById(R.id.view_left);
			holder.bt = convertView.findViewById(R.id.bt_add);
			convertView.setTag(holder);
		} else {
			holder = (MyItem) convertView.getTag();
		}

		// A goods cell may get a recycled "add" cell, so each branch sets bt, view_add and the logo
		// size itself instead of relying on the inflated defaults.
		if (mgoods.get(pos).mode == 0) {
			holder.bt.setVisibility(View.GONE);
			// The strike-through flag is ORed into the paint's existing flags, so the original
			// price shows crossed out.
			holder.priceTv.getPaint().setFlags(holder.priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			if (!TextUtils.isEmpty(mgoods.get(pos).brandStr)) {
				holder.brandTv.setText(mgoods.get(pos).brandStr);
			} else {
				holder.brandTv.setText("");
			}
			holder.priceTv.setText("￥"
					+ StringUtil.getSimpleFloat(mgoods.get(pos).price));
			// A disprice of 0 means no discount: the full price goes in the discount field and the
			// crossed-out price is hidden; price 99 with disprice 0 shows the price once.
			if (mgoods.get(pos).disprice == 0f) {
				holder.disPriceTv.setText("￥"
						+ StringUtil.getSimpleFloat(mgoods.get(pos).price));
				holder.priceTv.setVisibility(View.GONE);
			} else {
				holder.priceTv.setVisibility(View.VISIBLE);
				holder.disPriceTv.setText("￥"
						+ StringUtil.getSimpleFloat(mgoods.get(pos).disprice));
			}
			ImageLoader.getInstance().displayImage(mgoods.get(pos).getLogoUrl(),
					holder.logoIv);
			holder.titleTv.setText(mgoods.get(pos).goodName);
			// An isorder of 1 puts the buy label in its selected state with the "selected" text;
			// any other value resets both, which matters for reused rows.
			if (mgoods.get(pos).isorder == 1) {
				holder.buyTv.setText("已选中");
				holder.buyTv.setSelected(true);
			} else {
				holder.buyTv.setText("我要试");
				holder.buyTv.setSelected(false);
			}
			holder.left.setVisibility(View.VISIBLE);
			// pos is final so each listener keeps the position it was bound with; setting a new
			// one on every bind replaces the one left by a reused row.
			holder.left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ll != null) {
						ll.onClick(v, pos);
					}
				}
			});
			holder.buyTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ll != null) {
						ll.onBuyIt(v, pos);
					}
				}
			});
			// The logo height is set on every bind, so both cell kinds keep cell_height whatever
			// layout params a reused row had.
			ViewGroup.LayoutParams lp = holder.logoIv.getLayoutParams();
			lp.height = cell_height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.logoIv.setLayoutParams(lp);
			convertView.findViewById(R.id.view_add).setVisibility(View.GONE);
		} else if (mgoods.get(pos).mode == 1) {
			ViewGroup.LayoutParams lp = holder.logoIv.getLayoutParams();
			lp.height = cell_height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.logoIv.setLayoutParams(lp);
			holder.bt.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_add).setVisibility(
					View.VISIBLE);
			// The add button reports no position, since the placeholder is not a goods item.
			holder.bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ll != null) {
						ll.onAddIt();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * onClick comes from the left area and onBuyIt from the buy label, both with the adapter
	 * position; onAddIt comes from the add cell's button.
	 */
	public interface GoodItemClickListener {

		void onClick(View v, int position);

		void onBuyIt(View view, int position);

		void onAddIt();
	}
}
