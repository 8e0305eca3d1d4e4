/*
 * Shows the wallet transaction history: each row gives a signed amount, a description, a status
 * and a formatted time. A tap on the status of a row with status 5 requests that record by
 * relatedId with token 342. onSuccessful reads audit_comment from the reply and opens a dialog
 * whose buttons either open feedback or just close it; onNetError shows a toast instead.
 */
package com.rennetor.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.WalletTradeItemInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.my.FeedBackDetailActivity;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletTradeListAdapter extends BaseAdapter implements UICallBack {
	View conv;
	private LayoutInflater inflater;
	private ArrayList<WalletTradeItemInfo> mlist = null;
	private Context context;
	/**
	 * Holds the last dialog opened from a status-5 reply, or null after a failed or errored
	 * request.
	 */
	Dialog dd = null;
	public WalletTradeListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty until refreshList supplies one.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public WalletTradeItemInfo getItem(int position) {
		// A null list or an out-of-range position gives null instead of throwing.
		return (mlist != null && position >= 0 && mlist.size() > position) ? mlist
				.get(position) : null;
	}
	public ArrayList<WalletTradeItemInfo> getList() {
		return mlist;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View vs, ViewGroup root) {
		TempItem item = null;
		// A fresh row is inflated only when nothing is offered for reuse; a recycled view is
		// assumed to carry a TempItem tag.
		if(vs==null){
			vs = inflater.inflate(R.layout.item_wallet_trade_list, null);
			item = new TempItem();
			item.dateTextView = (TextView)vs.findViewById(R.id.dateTextView);
			item.descTextView = (TextView)vs.findViewById(R.id.descTextView);
			item.recieptTextView = (TextView)vs.findViewById(R.id.recieptTextView);
			item.statusTextView = (TextView)vs.findViewById(R.id.statusTextView);
			vs.setTag(item);
		}else{
			item = (TempItem) vs.getTag();
		}
		WalletTradeItemInfo info = mlist.get(pos);
		
		// point_type 1 adds a "+" prefix and 2 adds a "-" prefix to getSimpleFloat's text of the
		// amount.
		if(info.point_type==1){
			item.recieptTextView.setText("+"+StringUtil.getSimpleFloat((float) info.point));
		}else if(info.point_type==2){
			item.recieptTextView.setText("-"+StringUtil.getSimpleFloat((float) info.point));
		}
		item.descTextView.setText(info.desc);
		// The colour and icon are reset on every bind, because a recycled view may still carry the
		// status-5 styling.
		item.statusTextView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
		item.statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		
		// Status 1 and 2 get plain labels. Only 5 gets the icon and color_main, and any other
		// value clears the text.
		switch (info.status) {
		case 1:
			item.statusTextView.setText("处理中");
			break;
		case 2:
			item.statusTextView.setText("已通过");
			break;
		case 5:
			item.statusTextView.setText("未通过");
			item.statusTextView.setCompoundDrawablesWithIntrinsicBounds(
			context.getResources().getDrawable(
					R.drawable.icon_my_coupon_info_green), null, null, null);
			item.statusTextView.setTextColor(context.getResources().getColor(R.color.color_main));
			
			break;
		default:
			item.statusTextView.setText("");
			break;
		}
		// Every row gets a listener, but it only acts when the entry at click time has status 5.
		item.statusTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mlist.get(pos).status==5) {
					
					GApp.instance().getWtHttpManager()
							.getSimpleWallet(WalletTradeListAdapter.this ,mlist.get(pos).relatedId,342);
				}
			}
		});
		
		// Formats the time as year, month, day, then hours, minutes and seconds.
		String date = TimeUtil.dateFormatToString(info.last_modify_time,
				"yyyy年MM月dd日  HH:mm:ss");
		item.dateTextView.setText(date);
		return vs;
	}
	public class TempItem {
		private TextView dateTextView;
		private TextView descTextView;
		private TextView recieptTextView;
		private TextView statusTextView;
		private View divideLine;
		private View arrowImageView;
	}
	/**
	 * Keeps the caller's list itself and redraws.
	 */
	public void refreshList(ArrayList<WalletTradeItemInfo> list)
	{
		mlist = list;
		notifyDataSetChanged();
	}
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Only replies tagged 342 are handled; other tokens are ignored.
		if (token == 342) {
			if (resultData!=null && resultData.isSuccess()) {
				String desc = "";
				JSONObject obj;
				try {
					// If parsing fails or there is no "data" object, desc stays empty and the
					// message is shown without a reason.
					obj = new JSONObject(resultData.getDataStr());
					JSONObject data = obj.optJSONObject("data");
					if(data != null){
						desc = data.optString("audit_comment");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The text reads "because: <desc>, your withdrawal request was not approved."
				String msgStr = "由于："
						+ desc + 
						",您的提现申请没有通过。";
				// The dialog is kept in dd and in a per-dialog holder so its button handlers can dismiss it.
				final Dialog[] shown = new Dialog[1];
				dd = shown[0] = OptionDialog.showSimpleNewDialog(context, msgStr, "提现失败", "请联系我们",
						"我知道了", new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (shown[0] != null) {
									shown[0].dismiss();
								}
								// The analytics event is logged before the feedback screen opens.
								MobclickAgent.onEvent(context, "converttocashresult_2");
								FeedBackDetailActivity
										.startFeedBackDetail(context);
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (shown[0] != null) {
									shown[0].dismiss();
									MobclickAgent.onEvent(context, "converttocashresult_3");
								}
							}
						});
			}else{
				// A failed reply opens no dialog and only clears dd.
				dd = null;
			}
			
		}
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Only the status-5 lookup clears dd and shows a network-error toast; other tokens are
		// ignored.
		if (token == 342) {
			dd = null;
			ToastUtil.showShort("网络故障");
		}
	}

}
