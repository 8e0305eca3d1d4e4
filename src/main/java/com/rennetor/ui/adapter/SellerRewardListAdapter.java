/*
 * Shows seller reward entries as rows with a time, an item name, a formatted price and a coloured
 * status label. The list starts as null and is set only by refreshList, so the adapter shows
 * nothing until that is called. getView reads each SellerRewardItemInfo and maps its numeric
 * status to a label and a colour.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.SellerRewardItemInfo;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;

public class SellerRewardListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stays null until refreshList; getCount treats null as 0 rows.
	 */
	private ArrayList<SellerRewardItemInfo> mlist = null;

	public SellerRewardListAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public class TempItem{
		private TextView timeTextView, nameTextView, priceTextView, statusTextView;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public SellerRewardItemInfo getItem(int position) {
		return (mlist != null && position >= 0 && mlist.size() > position) ? mlist.get(position) : null;
	}

	public ArrayList<SellerRewardItemInfo> getList(){
		return mlist;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View vs, ViewGroup root) {
		TempItem item = null;
		// Only a missing view is inflated; any view passed in is assumed to carry this adapter's
		// TempItem tag.
		if (vs == null){
			vs = inflater.inflate(R.layout.item_seller_reward_list, null) ;
			item = new TempItem();
			item.timeTextView = (TextView)vs.findViewById(R.id.timeTextView);
			item.nameTextView = (TextView)vs.findViewById(R.id.nameTextView);
			item.priceTextView = (TextView)vs.findViewById(R.id.priceTextView);
			item.statusTextView = (TextView)vs.findViewById(R.id.statusTextView);

			vs.setTag(item);
		}
		else{
			item = (TempItem) vs.getTag();
		}

		final SellerRewardItemInfo info = mlist.get(pos);

		item.timeTextView.setText(info.timeStr);
		item.nameTextView.setText(info.itemName);
		// The price is passed as its string form, with 0 as the helper's second argument.
		item.priceTextView.setText(StringUtil.getFormatDecimalString(""+info.price,0));
		// Only statuses 1, 2 and 5 set a label and colour. Any other code clears the label
		// a recycled view already had.
		switch (info.status){
			case 1:
				item.statusTextView.setTextColor(context.getResources().getColor(R.color.color_e60012));
				item.statusTextView.setText("待结算");
				break;
			case 2:
				item.statusTextView.setTextColor(context.getResources().getColor(R.color.color_56ae2e));
				item.statusTextView.setText("已结算");
				break;
			case 5:
				item.statusTextView.setTextColor(context.getResources().getColor(R.color.color_e60012));
				item.statusTextView.setText("未通过");
				break;
			// The text colour is left as is, so a recycled row keeps its last colour, which is not
			// visible while the label is empty.
			default:
				item.statusTextView.setText("");
				break;
		}
		return vs;
	}

	/**
	 * Setting a list and redrawing is the only way rows appear; passing null empties the list
	 * again.
	 */
	public void refreshList(ArrayList<SellerRewardItemInfo> list) {
		this.mlist = list;
		notifyDataSetChanged();
	}
}
