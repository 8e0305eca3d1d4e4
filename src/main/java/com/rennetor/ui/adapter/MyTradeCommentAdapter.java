/*
 * Shows the signed-in user's comments on completed trades: the user name, the shop, the comment
 * text, a star rating and a time per row. Rows keep their views in a TempItem holder set as the
 * view's tag. Tapping a shop name opens that shop's detail screen. refreshList replaces the list
 * and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.CompleteTradeItemInfo;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.view.StarView;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;

/**
 * 评论
 * 
 * */
public class MyTradeCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	public MyTradeCommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	private ArrayList<CompleteTradeItemInfo> mlist = null;

	@Override
	public int getCount() {
		return (mlist == null ? 0 : mlist.size());
	}

	@Override
	public CompleteTradeItemInfo getItem(int position) {
		return (mlist != null && position >= 0 && mlist.size() > position) ? mlist.get(position) : null;
	}
	
	public ArrayList<CompleteTradeItemInfo> getList(){
		return mlist;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View vs, ViewGroup root) {
		TempItem item = null;
		// A holder is built only for newly inflated rows, so every recycled view must carry a
		// TempItem tag.
		if (vs == null) {
			vs = inflater.inflate(R.layout.item_my_trade_comment, null);
			item = new TempItem();
			item.userNameTextView = (TextView) vs
					.findViewById(R.id.userNameTextView);
			item.shopNameTextView = (TextView) vs
					.findViewById(R.id.shopNameTextView);
			item.contentTextView = (TextView) vs
					.findViewById(R.id.contentTextView);
			item.timeTextView = (TextView) vs.findViewById(R.id.timeTextView);
			item.starView = (StarView) vs.findViewById(R.id.starView);
			vs.setTag(item);
		} else {
			item = (TempItem) vs.getTag();
		}
		final CompleteTradeItemInfo info =mlist.get(pos);
		// Every row shows the current user's name from the app's user info rather than a name from
		// the trade item.
		item.userNameTextView.setText(GApp.instance().getUserInfo().userName);
		item.shopNameTextView.setText(info.shopName);
		if(!StringUtil.isEmptyString(info.shopName)){
			// Names of 12 or more characters keep their first 11 plus "...", so a 12-character
			// name shows as 11 and the ellipsis.
			if(info.shopName.length()>=12){
				item.shopNameTextView.setText(info.shopName.substring(0,11)+"...");
			}
		}
		// An empty comment shows a not-yet-rated placeholder in its place.
		if(!StringUtil.isEmptyString(info.commentStr)){
			item.contentTextView.setText(info.commentStr);
		}else{
			item.contentTextView.setText("未评价");
		}
		item.starView.setStar(info.starLevel);
		item.timeTextView.setText(info.timeStr);
		// The listener captures this row's info, so a tap opens the shop with that row's shopId.
		item.shopNameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopDetailActivity.startThisActivity(context, info.shopId);
			}
		});
		return vs;
	}

	/**
	 * Stores the caller's list reference, null included, which getCount treats as zero rows.
	 */
	public void refreshList(ArrayList<CompleteTradeItemInfo> list) {
		mlist = list;
		notifyDataSetChanged();
	}
	public class TempItem {
		private TextView userNameTextView;
		private TextView shopNameTextView;
		private TextView contentTextView;
		private TextView timeTextView;
		private StarView starView;
	}

}
