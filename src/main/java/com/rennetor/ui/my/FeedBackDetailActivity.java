/*
 * Shows the signed-in user's feedback conversation as a list of messages, each placed on a left or
 * right side, and lets the user post a new reply from a footer under the list. The list is fetched
 * through the shared HTTP manager with token 25. A reply is sent with SAVE_REPLAY, and a
 * successful send clears the box and fetches the list again. On opening, any stored
 * unread-feedback count is reset and the server is told the feedback was read. Every HTTP reply
 * comes back through onSuccessful or onNetError, which pick their branch by token. Those branches
 * fill the shared list that the inner adapter reads.
 */
package com.rennetor.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.FeedBackInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.FeedBackParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackDetailActivity extends NetActivity implements UICallBack,
		View.OnClickListener {
	/**
	 * TOKEN_FEEDBACK tags the mark-as-read request and SAVE_REPLAY tags reply submissions, so each
	 * reply reaches its own branch in onSuccessful.
	 */
	public static final int TOKEN_FEEDBACK = 1651;
	private static final int SAVE_REPLAY = 26;

	FeedBackDetailAdapter adapter; // 适配器

	ListView lv;

	/**
	 * Single backing store for the adapter: getView reads it by position, and the list branch of
	 * onSuccessful replaces its contents.
	 */
	ArrayList<FeedBackInfo> list = new ArrayList<FeedBackInfo>();

	public Handler update = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.listView);
		setTitleView("意见反馈", null);

		// The footer holds the reply box, the submit button and today's date; as a footer view it
		// scrolls in after the last message.
		View feetView = LayoutInflater.from(this).inflate(
				R.layout.view_feedback_detail_foot, null);
		feetView.findViewById(R.id.feedback_commit).setOnClickListener(this);
		replyContentEt = (EditText) feetView
				.findViewById(R.id.et_reply_content);
		nowDateTv = (TextView) feetView.findViewById(R.id.tv_reply_now_date);
		// The date is formatted once at creation, as year, month and day joined by slashes, and is
		// not refreshed while the screen stays open.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String nowString = df.format(new Date());
		nowDateTv.setText(nowString);
		lv.addFooterView(feetView);
		adapter = new FeedBackDetailAdapter();
		lv.setAdapter(adapter);

		// The loading layout stays until the token 25 reply arrives: onSuccessful then shows the
		// content and onNetError shows the error layout.
		showLoadingLayout();
		httpGetList();
		httpSetMsg();

	}

	private TextView nowDateTv;
	private EditText replyContentEt;

	private void httpGetList() {
		showProgressDialog("正在加载数据中...");
		GApp.instance().getWtHttpManager().getFeedBackList(this, 25);
	}

	/**
	 * Runs only when the stored count is above zero: it zeroes the preference, pushes "0" to
	 * status listeners and sends the read notice with TOKEN_FEEDBACK; a count of 0 sends nothing.
	 */
	private void httpSetMsg() {
		// 设置为已经读取

		int feedback = UserPrefManager.getPrefInt("pref.new.suggest.msg",
				0);
		if (feedback > 0) {
			UserPrefManager.setPrefInt("pref.new.suggest.msg", 0);
			MsgNoticeManager.notifyStatusChange("pref.new.suggest.msg",
					"0");

			GApp.instance().getWtHttpManager()
					.setPushRead(this, "feedback", TOKEN_FEEDBACK);
		}

	}

	/**
	 * Only content goes into the FeedBackInfo; the tel, email and files parameters do not reach
	 * the request.
	 */
	private void commitSuggest(String tel, String email, String content,
			ArrayList<File> files) {
		showProgressDialog("正在努力提交中...");
		FeedBackInfo info = new FeedBackInfo();
		info.content = content;
		GApp.instance().getWtHttpManager().addFeedBack(this, info, SAVE_REPLAY);

	}

	/**
	 * Clears the input and fetches again after a successful reply, so the new message appears in
	 * the list.
	 */
	private void init() {
		replyContentEt.setText("");
		httpGetList();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if (token == 25) {
			// The content layout is shown even when the fetch failed.
			showContentLayout();
			if (resultData != null && resultData.isSuccess()) {

				FeedBackParser p = (FeedBackParser) resultData.inflater();
				p.parser(resultData.getDataStr());

				ArrayList<FeedBackInfo> ps = p.fBackInfos;
				// The list is replaced only when the reply holds at least one entry. With 3
				// entries shown, an empty or failed reply leaves those 3 in place.
				if (ps != null && ps.size() > 0) {
					list.clear();
					list.addAll(ps);
					// The timeLine view is hidden in every outcome of the list fetch.
					findViewById(R.id.timeLine).setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					findViewById(R.id.timeLine).setVisibility(View.GONE);
				}

			} else {
				findViewById(R.id.timeLine).setVisibility(View.GONE);
			}
		} else if (token == SAVE_REPLAY) {

			if (resultData != null && resultData.isSuccess()) {
				ToastUtil.showLong("回复成功！");
				init();
			} else {
				ToastUtil.showLong("回复失败！");
			}

		}

		else if (token == 78) {

			if (resultData != null && resultData.isSuccess()) {
				update.sendEmptyMessage(1);
			}

		} else if (token == 80) {

			if (resultData != null && resultData.isSuccess()) {

			}

		} else if (token == TOKEN_FEEDBACK) {// 设置为已读

			if (resultData != null && resultData.isSuccess()) {

			}

		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		if (token == 25) {
			showErrorLayout();
		}
		// This toast appears for every token; only the list fetch also switches to the error
		// layout.
		ToastUtil.showLong("请检查网络！");
	}

	public class FeedBackDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedItem items = null;
			// Reuses the holder stored as the row's tag, so the findViewById lookups run only when
			// a new row is inflated.
			if (convertView != null && convertView.getTag() != null) {
				items = (FeedItem) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(FeedBackDetailActivity.this)
						.inflate(R.layout.item_feedback_reply_list, null);
				items = new FeedItem();

				items.fromcontentTv = (TextView) convertView
						.findViewById(R.id.tv_reply_content);
				items.fromdateTv = (TextView) convertView
						.findViewById(R.id.tv_reply_date);
				items.fromunameTv = (TextView) convertView
						.findViewById(R.id.tv_reply_uname);

				items.tocontentTv = (TextView) convertView
						.findViewById(R.id.tv_to_reply_content);
				items.todateTv = (TextView) convertView
						.findViewById(R.id.tv_to_reply_date);
				items.tounameTv = (TextView) convertView
						.findViewById(R.id.tv_to_reply_uname);

				items.leftLayout = (LinearLayout) convertView
						.findViewById(R.id.left_layout);
				items.rightLayout = (LinearLayout) convertView
						.findViewById(R.id.right_layout);
				convertView.setTag(items);
			}

			// Type 1 fills the left side as an assistant reply; any other type fills the right
			// side. Both sides' visibility is set every time, so a recycled row never keeps the
			// previous entry's side.
			if (list.get(position).type == 1) {
				items.fromdateTv.setText(list.get(position).dateline_str);
				items.fromunameTv.setText("美衣小助手回复您");
				items.fromcontentTv.setText(list.get(position).content);

				items.leftLayout.setVisibility(View.VISIBLE);
				items.rightLayout.setVisibility(View.GONE);

			} else {
				items.todateTv.setText(list.get(position).dateline_str);

				// Falls back to the default label when no user info is loaded.
				MUserInfo userInfo = GApp.instance().getUserInfo();

				String us = "我";
				if (userInfo != null) {
					us = userInfo.userName;
				}

				items.tounameTv.setText(us);

				items.tocontentTv.setText(list.get(position).content);

				items.leftLayout.setVisibility(View.GONE);
				items.rightLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	public class FeedItem {
		TextView fromunameTv;
		TextView fromdateTv;
		LinearLayout leftLayout;
		TextView fromcontentTv;

		TextView tounameTv;
		TextView todateTv;
		LinearLayout rightLayout;
		TextView tocontentTv;
		LinearLayout imgLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commit:
			String content = replyContentEt.getText().toString();
			// Only the exact empty string is rejected; text made only of spaces is still
			// submitted.
			if (content == null || "".equals(content)) {
				ToastUtil.showLong("提交信息不能为空！");

			} else {
				commitSuggest("", "", content, null);
			}

			break;
		}

	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException.
	 */
	public static void startFeedBackDetail(Context context) {
		Intent it = new Intent(context, FeedBackDetailActivity.class);
		((Activity) context).startActivity(it);
	}

	@Override
	public void onRetryClick() {

		httpGetList();
	}
}
