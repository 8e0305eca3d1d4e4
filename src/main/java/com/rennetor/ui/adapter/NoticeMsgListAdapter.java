/*
 * Binds each NoticeMsgInfo to a row with the sender's circular avatar, a formatted time and one
 * text line joining sender name and content. The name part is coloured with a span, and rows are
 * recycled through a holder kept as the view tag. refreshList replaces the backing list and
 * redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.NoticeMsgInfo;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NoticeMsgListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NoticeMsgInfo> list;
	
	public NoticeMsgListAdapter(Context c, ArrayList<NoticeMsgInfo> list) {
		this.context = c;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public NoticeMsgInfo getItem(int position) {
		// A null list or an out-of-range position returns null instead of throwing.
		return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final TempItem item;
		// Views without a holder tag are inflated afresh, so the cast below only sees holders set
		// here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_msg_list, null);
			
			item = new TempItem();
			item.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			item.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			item.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		
		NoticeMsgInfo info = list.get(pos);
		
		ImageLoader.getInstance().displayImage(info.fromHeadUrl, item.headImageView, GApp.instance().getCircleDisplayImageOptions(
				R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle));
		
		item.dateTextView.setText(TimeUtil.dateFormatToString(info.time, "yyyy/MM/dd HH:mm"));
		
		// The name comes first, so the span range 0 to fromName.length() covers exactly the name;
		// for name "Ann" and content " replied", characters 0 to 2 are coloured.
		SpannableString ss = new SpannableString(info.fromName + info.content);
		//设置发送者名字的文字颜色
		ForegroundColorSpan linkSpan = new ForegroundColorSpan(Color.parseColor("#005880"));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
		// of the name.
		ss.setSpan(linkSpan, 0, info.fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		item.contentTextView.setText(ss);
		item.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		return convertView;
	}
	
	public ArrayList<NoticeMsgInfo> getList() {
		return list;
	}

	public void refreshList(ArrayList<NoticeMsgInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the three child views so a recycled row skips findViewById.
	 */
	public class TempItem {
		public ImageView headImageView;
		public TextView dateTextView;
		public TextView contentTextView;
	}
	
}
