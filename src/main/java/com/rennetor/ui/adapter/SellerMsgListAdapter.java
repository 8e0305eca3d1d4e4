/*
 * Lists comments and replies on goods as rows with a round head image, a formatted time, a
 * two-part title and the comment text. getView builds the title from a GoodsCommentInfo. For a
 * reply it joins the sender name, a fixed phrase, the recipient name and the quoted original
 * content. For a goods comment it joins the sender name, a phrase and the quoted goods name. The
 * sender name, and for replies the recipient name, are coloured with ForegroundColorSpans. A tap
 * on a row opens GoodsDetailActivity for that goods with the comment info, and refreshList
 * replaces the list and redraws.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SellerMsgListAdapter extends BaseAdapter {
	private ArrayList<GoodsCommentInfo> list;
	private Context context;

	public SellerMsgListAdapter(Context c,ArrayList<GoodsCommentInfo> list){
		this.context = c;
		this.list = list;
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class TempItem {
		public ImageView  iv_answer_headImageView;
		public TextView   tv_answer_time;
		public TextView   tv_answer_title;
		public TextView   tv_answer_content;
		public LinearLayout message_answer;
	}

	

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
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
	public View getView(int pos, View vs, ViewGroup parent) {
		TempItem item = null;
		// A view that has no tag is inflated afresh as well, so only views this adapter has tagged
		// are reused.
		if(vs == null || vs.getTag() == null){
			vs = LayoutInflater.from(context).inflate(R.layout.item_custom_answer_message, null);
			item = new TempItem(); 
			item.iv_answer_headImageView = (ImageView) vs.findViewById(R.id.iv_answer_headImageView);
			item.tv_answer_time = (TextView) vs.findViewById(R.id.tv_answer_time);
			item.tv_answer_title = (TextView) vs.findViewById(R.id.tv_answer_title);
			item.tv_answer_content = (TextView) vs.findViewById(R.id.tv_answer_content);
			item.message_answer = (LinearLayout) vs.findViewById(R.id.message_answer);
			vs.setTag(item);
		}else{
			item = (TempItem) vs.getTag();
		}

		final GoodsCommentInfo info = list.get(pos);
		String headUrl = null;
		String name = null;
		String titleStr1 = null;
		String titleStr2 = null;
		// With no recipient, the row is a comment on the goods and fromUser is read directly. With
		// a recipient, it is a reply. A sender with shop info uses the shop head image URL when
		// there is one.
		if (info.toUser != null){
			if (info.fromUser != null){
				if (info.fromUserShopInfo != null){
					if (info.fromUserShopInfo.headImgUrl != null){
						headUrl =  info.fromUserShopInfo.headImgUrl;
					}
					name = info.fromUser.userName;
					titleStr1 = name +" 回复了 ";
					// titleStr2 begins with the recipient's user name, which is why the second
					// span below starts at titleStr1.length().
					titleStr2 = info.toUser.userName +" \"" + info.org_content + "\"";
				} else {
					headUrl =  info.fromUser.getUserAvatar();
					name = info.fromUser.userName;
					titleStr1 = name +" 回复了 ";
					titleStr2 = info.toUser.userName +" \"" + info.org_content + "\"";

				}
				
			}
		}else{
			headUrl =  info.fromUser.getUserAvatar();
			name = info.fromUser.userName;
			titleStr1 = name +" 评论了\"";
			titleStr2 = info.goodsName + "\"";
		}

		// headUrl can still be null here, e.g. for a shop sender with no headImgUrl; the same
		// default circle drawable is passed for all three drawable arguments of the options.
		ImageLoader.getInstance().displayImage(headUrl,item.iv_answer_headImageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_shop_default_circle,R.drawable.icon_shop_default_circle,R.drawable.icon_shop_default_circle));
		item.tv_answer_time.setText(TimeUtil.dateFormatToString(info.time, "yyyy/MM/dd HH:mm"));

		// Use the recipient's user name, which is what the title shows, also when the recipient
		// has a shop. It stays "" when there is no recipient with userId > 0.
		String replyName = "";
		if (info.toUser != null && info.toUser.userId > 0) {
			if (info.toUserShopInfo != null && info.toUserShopInfo.shopId > 0 ) {
				replyName = info.toUser.userName;
			} else {
				replyName = info.toUser.userName;
			}

		}
		String titleStr = titleStr1 + titleStr2;
		SpannableString ss = new SpannableString(titleStr);
		ForegroundColorSpan  linkSpan = new ForegroundColorSpan(Color.parseColor("#005880"));
		// The title always opens with the sender name, so this span runs from 0; for a name "Ann"
		// it colours characters 0 to 3.
		ss.setSpan(linkSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan  linkSpan2 = new ForegroundColorSpan(Color.parseColor("#005880"));
		// Starts right after titleStr1 and spans replyName. For example, a titleStr1 of 8
		// characters and replyName "Bo" colour characters 8 to 10. With replyName "" the span is
		// empty, so a goods comment gets only the sender coloured.
		ss.setSpan(linkSpan2, titleStr1.length(), titleStr1.length() + replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.tv_answer_title.setText(ss);
		item.tv_answer_content.setText(info.commentStr);
		// Rebound on every bind so the click opens the goods of the row now shown, not the one a
		// recycled view held before.
		item.message_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info!=null){
					GoodsDetailActivity.startThisActivity(context,info.goodsId,info);
				}
			}
		});
		return vs;
		
	}
	public ArrayList<GoodsCommentInfo> getList() {
		return list;
	}

	/**
	 * Replaces the list reference, not its contents, so getList afterwards returns the new list.
	 */
	public void refreshList(ArrayList<GoodsCommentInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
