/*
 * Lists exchangeable items with image, title, subject and points cost. Tapping a row's cash button
 * compares that cost with the user's valid_score, read at click time. If the user has enough
 * points, it opens CashActivity with the item id, cost and title. If not, it shows a tip dialog
 * stating the cost and the current balance. The adapter-wide field dd holds the most recently
 * shown tip dialog, and the dialog's close and OK buttons dismiss it.
 */
package com.rennetor.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.ExchangeInfo;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.wallet.CashActivity;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExchangeMallListAdapter extends BaseAdapter {

	private ArrayList<ExchangeInfo> mlist = null;
	private Context context;
	/**
	 * Shared by all rows: the tip dialog's buttons dismiss whichever dialog was stored here last.
	 */
	Dialog dd = null;

	public ExchangeMallListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public ExchangeInfo getItem(int pos) {
		return (mlist != null && pos >= 0 && mlist.size() > pos) ? mlist
				.get(pos) : null;
	}

	public ArrayList<ExchangeInfo> getList() {
		return mlist;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_exchange_mall_list, null);
			item = new Item();
			item.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			item.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			item.cashTextView = (TextView) convertView
					.findViewById(R.id.tv_cash_get);
			item.subjectTextView = (TextView) convertView
					.findViewById(R.id.subjectTextView);
			item.recieptTextView = (TextView) convertView
					.findViewById(R.id.recieptTextView);
			// The two-line limit is set once at inflation and carries over when the row is reused.
			item.subjectTextView.setMaxLines(2);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		ExchangeInfo info = mlist.get(pos);
		ImageLoader.getInstance().displayImage(info.getImageUrl(),
				item.imageView);
		item.titleTextView.setText(info.title);
		item.subjectTextView.setText(info.subject);
		item.recieptTextView.setText(StringUtil.getRecieptFormatString(info.reciept));

		// A final copy lets the click listener capture this row's entry. The listener is replaced
		// on every bind, so a recycled row acts on its current item.
		final ExchangeInfo info2 = info;
		item.cashTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The balance is read when the button is tapped, so points earned or spent since
				// the row was bound are counted.
				int myScore = GApp.instance().getUserInfo().valid_score;
				// Equal is enough: a cost of 500 with a balance of 500 opens the cash screen,
				// while a balance of 300 shows the tip instead.
				if (info2.reciept <= myScore) {
					if (info2 != null) {
						CashActivity.startCashActivity(context, info2.id,
								info2.reciept, info2.title);
					}
				} else {
					final View conv = LayoutInflater.from(context).inflate(
							R.layout.view_wallet_cash_tip, null);
					conv.findViewById(R.id.tv_ok).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listeners read dd when they are clicked, which is after
									// it is assigned below, so they dismiss the dialog shown
									// alongside them.
									if (dd != null) {
										dd.dismiss();
									}
								}
							});
					conv.findViewById(R.id.iv_close).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dd != null) {
										dd.dismiss();
									}
								}
							});
					TextView titleTv = (TextView) conv
							.findViewById(R.id.tv_cash_tip_msg);
					// For a cost of 500 and a balance of 300, the message names both numbers on
					// two lines.
					titleTv.setText("亲，这项提现需要" + info2.reciept + "积分,\n您现在只有"
							+ myScore + "积分");
					dd = OptionDialog.showSimpleViewDialog(context, conv);
				}
			}
		});
		return convertView;
	}

	/**
	 * The list starts as null and is only set here; getCount treats null as empty.
	 */
	public void refreshList(ArrayList<ExchangeInfo> list) {
		this.mlist = list;
		this.notifyDataSetChanged();
	}

	public class Item {
		private ImageView imageView;
		private TextView titleTextView;
		private TextView subjectTextView;
		private TextView recieptTextView;
		private TextView cashTextView;

	}
}
