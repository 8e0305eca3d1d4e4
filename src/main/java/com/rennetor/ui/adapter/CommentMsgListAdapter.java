/*
 * Shows rows of comment and reply messages about goods, each with the sender's avatar, time, a
 * title line and the comment text. getView picks the sender's display identity from shop info when
 * it has a positive shopId, otherwise from the user. It then builds a title that either quotes the
 * original content as a reply to you or quotes the comment itself, and colours the sender name at
 * its start. Each row's button opens the goods detail screen for that entry. refreshList swaps in
 * a new list and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentMsgListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoodsCommentInfo> list;

	public CommentMsgListAdapter(Context c, ArrayList<GoodsCommentInfo> list) {
		context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public GoodsCommentInfo getItem(int position) {
		return (list != null && position >= 0 && list.size() > position) ? list
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		TempItem item;
		if (convertView != null && convertView.getTag() != null) {
			item = (TempItem) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_custom_answer_message, null);
			item = new TempItem();
			item.iv_answer_headImageView = (ImageView) convertView
					.findViewById(R.id.iv_answer_headImageView);
			item.tv_answer_time = (TextView) convertView
					.findViewById(R.id.tv_answer_time);
			item.tv_answer_title = (TextView) convertView
					.findViewById(R.id.tv_answer_title);
			item.tv_answer_content = (TextView) convertView
					.findViewById(R.id.tv_answer_content);
			item.tv_answer_bt = (TextView) convertView
					.findViewById(R.id.tv_answer_bt);
			convertView.setTag(item);
		}

		final GoodsCommentInfo info = list.get(pos);
		String headUrl;
		String name;
		// A shop identity is used only when its shopId is positive; a shop info with shopId 0
		// falls back to the user's avatar and name.
		if (info.fromUserShopInfo != null && info.fromUserShopInfo.shopId > 0) {
			headUrl = info.fromUserShopInfo.headImgUrl;
			name = info.fromUserShopInfo.shopName;
		} else {
			headUrl = info.fromUser.getUserAvatar();
			name = info.fromUser.userName;
		}

		ImageLoader.getInstance().displayImage(headUrl,
				item.iv_answer_headImageView, GApp.instance()
						.getCircleDisplayImageOptions(
								R.drawable.icon_shop_default_circle,
								R.drawable.icon_shop_default_circle,
								R.drawable.icon_shop_default_circle));
		// The time is rendered with the pattern year/month/day hours:minutes.
		item.tv_answer_time.setText(TimeUtil.dateFormatToString(info.time,
				"yyyy/MM/dd HH:mm"));
		// replyName stays empty unless toUser has a positive userId. When it is set, a receiving
		// shop with a positive shopId supplies the shop name, and otherwise the user name is used.
		String replyName = "";
		if (info.toUser != null && info.toUser.userId > 0) {
			if (info.toUserShopInfo != null && info.toUserShopInfo.shopId > 0) {
				replyName = info.toUserShopInfo.shopName;
			} else {
				replyName = info.toUser.userName;
			}
		}
		String titleStr;
		// A non-empty replyName selects the "replied to you" title, which quotes org_content.
		// Otherwise the "commented" title quotes commentStr. For a sender named "Shop A" replying,
		// the title starts with "Shop A回复了您" followed by the quoted original.
		if (!StringUtil.isEmptyString(replyName)) {
			titleStr = name + "回复了您\"" + info.org_content + "\"";
		} else {
			titleStr = name + "评论了\"" + info.commentStr + "\"";
		}
		SpannableString ss = new SpannableString(titleStr);
		ForegroundColorSpan linkSpan = new ForegroundColorSpan(
				Color.parseColor("#005880"));

		// Both titles begin with name, so the span over 0 to name.length() colours exactly the
		// sender prefix. With EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not coloured.
		ss.setSpan(linkSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.tv_answer_title.setText(ss);
		item.tv_answer_content.setText(info.commentStr);
		// The listener is replaced on every bind and captures this entry, so a recycled row opens
		// the entry it currently shows.
		item.tv_answer_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					GoodsDetailActivity.startThisActivity(context, info.goodsId, info);
				}
			}
		});
		return convertView;
	}

	public ArrayList<GoodsCommentInfo> getList() {
		return list;
	}

	/**
	 * The new list is kept by reference and the view is told to redraw right away.
	 */
	public void refreshList(ArrayList<GoodsCommentInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public class TempItem {
		public ImageView iv_answer_headImageView;
		public TextView tv_answer_time;
		public TextView tv_answer_title;
		public TextView tv_answer_content;
		public TextView tv_answer_bt;
	}
}
