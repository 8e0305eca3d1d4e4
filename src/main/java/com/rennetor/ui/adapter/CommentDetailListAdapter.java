/*
 * Builds list rows that each show one comment: the reviewer's name and circular avatar, a star
 * rating, the comment text and its date. getView reuses a recycled row when it carries a holder
 * tag; otherwise it inflates the row layout and caches the found views in a CommentItem. It then
 * fills those views from the entry at that position. The list given to the constructor is kept by
 * reference and never replaced, so callers change that list and notify the adapter themselves.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.CommentBaseInfo;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentDetailListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<CommentBaseInfo> list;
	
	public CommentDetailListAdapter(Context c, ArrayList<CommentBaseInfo> list) {
		this.context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list != null && position >= 0 && list.size() > position)?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		CommentItem item;
		// A recycled view is reused only if it has a holder tag; a view with no tag gets a fresh
		// inflation.
		if(convertView != null && convertView.getTag() != null) {
			item = (CommentItem) convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cmt_detail, null);
			item = new CommentItem();
			item.header = (ImageView) convertView.findViewById(R.id.item_cmt_header);
			item.unameTv = (TextView) convertView.findViewById(R.id.item_cmt_uname);
			item.cmtLevelTv = (TextView) convertView.findViewById(R.id.item_cmt_order_cmt);
			item.contentTv = (TextView) convertView.findViewById(R.id.item_cmt_content);
			item.dateTv = (TextView) convertView.findViewById(R.id.item_cmt_update);
			item.starView = (RatingBar)convertView.findViewById(R.id.starView);
			convertView.setTag(item);
		}
		// Every view is rewritten on each bind, so no value from an entry the row showed earlier
		// is left behind.
		CommentBaseInfo info = list.get(pos);
		// Without userInfo, the name and avatar are cleared, so a recycled row does not keep the
		// previous entry's values.
		if(info.userInfo != null){
			item.unameTv.setText(info.userInfo.userName);
			ImageLoader.getInstance().displayImage(info.userInfo.getUserAvatar(), item.header, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
		} else {
			item.unameTv.setText("");
			ImageLoader.getInstance().displayImage(null, item.header, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
		}
		
		// A score of 0 counts as "no rating" and keeps the no-score text; any other score is shown
		// with its unit, so 4.5 becomes "4.5分".
		float score = info.score;
		float level = 0;
		String scoreStr = "无评分";
		if(score == 0) {
		}else {
			level = score;
			scoreStr = level + "分";
		}
		// The trade line works like the score line: 0 trades gives the no-trade text, and 3 gives
		// "3次交易". Both are joined with two tabs into one label, which is hidden in both branches.
		int tradeCount = info.tradeCount;
		String tradStr;
		if(tradeCount == 0) {
			tradStr = "无交易";
			item.cmtLevelTv.setVisibility(View.GONE);
		} else {
			tradStr = tradeCount + "次交易";
			item.cmtLevelTv.setVisibility(View.GONE);
		}
		item.cmtLevelTv.setText(scoreStr + "\t\t" + tradStr);
		// Empty content hides the content view; the placeholder text is set on it but is not
		// visible while the view is gone.
		if(!StringUtil.isEmptyString(info.content)) {
			item.contentTv.setVisibility(View.VISIBLE);
			item.contentTv.setText(info.content);
		} else {
			item.contentTv.setVisibility(View.GONE);
			item.contentTv.setText("未评论");
		}
		// The stars use the raw score, so an unrated entry shows zero stars.
		item.starView.setRating(score);
		item.dateTv.setText(info.datetimeStr);
		return convertView;
	}
	
	/**
	 * View holder stored in the row's tag, so findViewById runs only once per inflated row.
	 */
	public class CommentItem {
		public ImageView header;
		public TextView unameTv;
		public TextView cmtLevelTv;
		public TextView contentTv;
		public TextView dateTv;
		public RatingBar starView;
	}
}
