/*
 * Lists comment notifications, one row per GoodsCommentInfo, each with the sender's avatar, time,
 * a title line and the comment text. Rows reuse a TempItem holder stored as the view's tag. The
 * sender is shown as a shop when the shop info has a positive shopId and as a user otherwise, and
 * the title reads as a reply when a target user with a non-empty name exists. refreshList swaps
 * the list and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyMsgListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<GoodsCommentInfo> list;
	
	public MyMsgListAdapter(Context c,ArrayList<GoodsCommentInfo> list){
		this.context = c;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return (list==null?0:list.size());
	}

	/**
	 * Returns null instead of throwing for a null list or an out-of-range position.
	 */
	@Override
	public GoodsCommentInfo getItem(int position) {
		return (list!=null && position>=0 && list.size()>position)?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View vs, ViewGroup parent) {
		TempItem item = null;
		// Recycled rows carry their TempItem as tag; a view without one is replaced by a fresh
		// inflation.
		if(vs!=null && vs.getTag()!=null){
			item = (TempItem)vs.getTag();
		}else{
			vs = LayoutInflater.from(context).inflate(R.layout.item_my_msg_list, null);
			item = new TempItem();
			item.headImageView = (ImageView)vs.findViewById(R.id.headImageView);
			item.dateTextView = (TextView)vs.findViewById(R.id.dateTextView);
			item.titleTextView = (TextView)vs.findViewById(R.id.titleTextView);
			item.contentTextView = (TextView)vs.findViewById(R.id.contentTextView);
			vs.setTag(item);
		}
		GoodsCommentInfo info = list.get(pos);
		//head
		String headUrl = null;
		String name = null;
		// A shop sender needs a positive shopId; otherwise the user's avatar and name are used,
		// and fromUser must then be non-null.
		if(info.fromUserShopInfo!=null && info.fromUserShopInfo.shopId>0){
			headUrl = info.fromUserShopInfo.headImgUrl;
			name = info.fromUserShopInfo.shopName;
		}else{
			headUrl = info.fromUser.getUserAvatar();
			name = info.fromUser.userName;
		}
		ImageLoader.getInstance().displayImage(headUrl, item.headImageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle));
		//date
		item.dateTextView.setText(TimeUtil.dateFormatToString(info.time, "yyyy/MM/dd HH:mm"));
		//title
		String replyName = "";
		// The reply target counts only when toUser has a positive userId; it then uses the shop
		// name if the target shop has a positive shopId.
		if(info.toUser!=null && info.toUser.userId>0){
			if(info.toUserShopInfo!=null && info.toUserShopInfo.shopId>0){
				replyName = info.toUserShopInfo.shopName;
			}else{
				replyName = info.toUser.userName;
			}
		}
		String titleStr = "";
		// A non-empty reply name selects the "replied to your comment on" wording; otherwise the
		// plain "commented on" wording is used.
		if(!StringUtil.isEmptyString(replyName)){
			titleStr = name+"回复了你在\""+info.goodsName+"\"的评论";
		}else{
			titleStr = name+"评论了\""+info.goodsName+"\"";
		}
		SpannableString ss = new SpannableString(titleStr);
		ForegroundColorSpan linkSpan = new ForegroundColorSpan(Color.parseColor("#005880"));
		// Colours only the sender's name, the first name.length() characters: for a name "Ann"
		// characters 0 to 3 get the colour. name must be non-null here.
		ss.setSpan(linkSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.titleTextView.setText(ss);
		item.contentTextView.setText(info.commentStr);
		return vs;
	}
	
	public class TempItem{
		public ImageView headImageView;
		public TextView dateTextView;
		public TextView titleTextView;
		public TextView contentTextView;
	}

	/**
	 * Returns the adapter's own list reference, not a copy.
	 */
	public ArrayList<GoodsCommentInfo> getList() {
		return list;
	}
	
	public void refreshList(ArrayList<GoodsCommentInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
}
