/*
 * Shows completed trades, one row each, with the trade time, user name, formatted price and star
 * level. The list is null until refreshList supplies one, and getCount reports 0 until then. Each
 * row is inflated once and its views are cached in a TempItem kept in the view tag for reuse.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.CompleteTradeItemInfo;
import com.rennetor.ui.view.StarView;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;

public class CompleteTradeListAdapter extends BaseAdapter{
	private ArrayList<CompleteTradeItemInfo> mlist = null;
	private LayoutInflater inflater;
	private Context context;

	public CompleteTradeListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so getView is not called before refreshList.
		return mlist == null ? 0: mlist.size();
	}

	@Override
	public CompleteTradeItemInfo getItem(int position) {
		return (mlist != null && position >= 0 && mlist.size() > position)?mlist.get(position):null;
	}

	public ArrayList<CompleteTradeItemInfo> getList() {
		return mlist;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TempItem item;
		// Reuse depends only on convertView being non-null, which assumes every recycled view came
		// from this adapter and carries a TempItem tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_seller_complete_trade_list, null);
			item = new TempItem();
			item.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			item.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			item.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
			item.starView = (StarView) convertView.findViewById(R.id.starView);
			convertView.setTag(item);
		}else{
			item = (TempItem) convertView.getTag();
		}
		CompleteTradeItemInfo info = mlist.get(pos);
		item.timeTextView.setText(info.timeStr);
		item.nameTextView.setText(info.userName);
		// Concatenating with "" turns the numeric price into text before it is handed to the
		// formatter with 0.
		item.priceTextView.setText(StringUtil.getFormatDecimalString(""+info.price, 0));
		item.starView.setStar(info.starLevel);
		return convertView;
	}

	/**
	 * Replacing the reference and notifying redraws every visible row from the new list.
	 */
	public void refreshList(ArrayList<CompleteTradeItemInfo> list){
		this.mlist = list;
		this.notifyDataSetChanged();
	}

	public class TempItem{
		private TextView timeTextView;
		private TextView nameTextView;
		private StarView starView;
		private TextView priceTextView;

	}
}
