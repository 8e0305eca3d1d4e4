/*
 * Binds each MessageInfo to a row with a circular logo, title, content and formatted time, and
 * wires the row's look button to open a screen chosen by the message's app_type. Rows are recycled
 * through a holder kept as the view tag, so every bind rewrites each field and the click listener.
 * refreshList replaces the backing list and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.MessageInfo;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NoticeCustomerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MessageInfo> list;
	
	public NoticeCustomerListAdapter(Context c, ArrayList<MessageInfo> list) {
		this.context = c;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		// A null list, a negative position or one past the end returns null instead of throwing.
		return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final TempItem item;
		// A recycled view with no holder tag is inflated afresh, so the cast below only sees
		// holders set here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_look_message, null);
			
			item = new TempItem();
			item.icon_user_pic = (ImageView) convertView.findViewById(R.id.icon_user_pic);
			item.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
			item.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			item.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			item.tv_btu_look = (TextView)convertView.findViewById(R.id.tv_btu_look);
			
			convertView.setTag(item);
		} else {
			item = (TempItem) convertView.getTag();
		}
		
		final MessageInfo info = list.get(pos);
		
		// The same default drawable shows while loading, for an empty URI and on failure.
		ImageLoader.getInstance().displayImage(info.logo, item.icon_user_pic, GApp.instance().getCircleDisplayImageOptions(
				R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle));
		
		item.tv_message_title.setText(info.title);
		item.tv_message_content.setText(info.content);
		item.tv_message_time.setText(TimeUtil.dateFormatToString(info.submit_time, "yyyy/MM/dd HH:mm"));
		
		// Set on every bind because the view may be recycled; the listener captures this row's
		// info, so a reused view never opens the previous message's target.
		item.tv_btu_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(info != null)
				{
					// app_type is cast to int for the switch, and codes not listed fall to default
					// so the click does nothing; for example 103 opens AdGoodsListActivity with
					// target_id as a string.
					switch ((int)info.app_type) {
					case 103:
						AdGoodsListActivity.startThisActivity(context, info.target_id + "");
						break;
						
					case 104:
						AdShopListActivity.startThisActivity(context, info.target_id + "");
						break;
						
					case 105:
						
						AdListActivity.startThisActivity(context, info.target_id + "");
						break;
						
					case 102:
						PrivilegeDetailActivity.startCouponDetail(context,"店铺扩展页面",info.target_id);
						break;
				
					case 106 :
						PrivilegeDetailActivity.startCouponDetail(context,info.target_id + "");			
						break;
						
					case 201 :
						MWebViewActivity.startWebView(context, "网页", info.target_id);
						break;
						
					case 101 :
						// For this case and 100, target_id must parse as a decimal integer, since
						// Integer.parseInt throws otherwise.
						GoodsDetailActivity.startThisActivity(context, Integer.parseInt(info.target_id));
						break;
						
					case 100 :
						ShopDetailActivity.startThisActivity(context, Integer.parseInt(info.target_id));
						break;
						
					default :
						break;

				}
			}
		}});
		return convertView;
	}
	
	public ArrayList<MessageInfo> getList() {
		return list;
	}

	public void refreshList(ArrayList<MessageInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	public class TempItem {
		public ImageView icon_user_pic;
		public TextView tv_message_title;
		public TextView tv_btu_look;	
		public TextView tv_message_time;
		public TextView tv_message_content;
	}
	
	
	
}
