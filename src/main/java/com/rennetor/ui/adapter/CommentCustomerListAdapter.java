/*
 * Adapter over a list of MessageInfo for customer answer-message rows built from
 * item_custom_answer_message. Each row's head image and its time, title and content text views are
 * found once and kept in a TempItem tag, so recycled rows skip findViewById. getView fetches the
 * item for the position but does not write any of its fields into those views.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.MessageInfo;

import java.util.ArrayList;

/**
 * 描述： 自定义ListView Adapter
 * 
 */
public class CommentCustomerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageInfo> list;

	/**
	 * 自定义构造函数
	 * 
	 * @param c
	 * @param list
	 */
	public CommentCustomerListAdapter(Context c, ArrayList<MessageInfo> list) {
		context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return list == null ? 0 : list.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		// Returns null for a null list or a position out of range, instead of throwing.
		if (list != null && position >= 0 && list.size() > position) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final TempItem item;
		// A new row is inflated when there is nothing to recycle or the recycled view has no tag,
		// because the cast in the else branch needs a TempItem.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_answer_message, null);
			item = new TempItem();
			item.iv_answer_headImageView = (ImageView) convertView.findViewById(R.id.iv_answer_headImageView);
			item.tv_answer_time = (TextView) convertView.findViewById(R.id.tv_answer_time);
			item.tv_answer_title = (TextView) convertView.findViewById(R.id.tv_answer_title);
			item.tv_answer_content = (TextView) convertView.findViewById(R.id.tv_answer_content);
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		final MessageInfo info = list.get(pos);
		
		
		return convertView;
	}


	public ArrayList<MessageInfo> getList() {
		return list;
	}

	/**
	 * Replaces the list reference without copying it and asks the view to redraw.
	 */
	public void refreshList(ArrayList<MessageInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class TempItem {
		public ImageView iv_answer_headImageView;
		public TextView tv_answer_content;
		public TextView tv_answer_time;
		public TextView tv_answer_title;
	}
}
