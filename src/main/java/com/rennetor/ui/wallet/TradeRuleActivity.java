/*
 * Loads score rules from the server and shows each one as a question and answer row. Pulling to
 * refresh sends the rule request with token 22. onSuccessful parses data.rules from the raw reply
 * into RuleInfo items and swaps them into the data list that RuleAdapter reads. Load-more does
 * nothing, and a network failure only stops the indicator and shows a toast.
 */
package com.rennetor.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.RuleInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRuleActivity extends BaseActivity implements UICallBack,
		View.OnClickListener {
	PullToRefreshListView lv;
	RuleAdapter adapter = null;
	/**
	 * Read by RuleAdapter; it is replaced only when a reply holds at least one rule, so an empty
	 * or unparsable reply keeps the rules already shown.
	 */
	ArrayList<RuleInfo> data =  new ArrayList<RuleInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_reule);
		init();
	}

	public static void startActivity(Context c) {
		Intent it = new Intent(c, TradeRuleActivity.class);
		c.startActivity(it);
	}

	private void init() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.titleTextView)).setText("积分规则");
		findViewById(R.id.scan).setVisibility(View.GONE);
		lv = (PullToRefreshListView) findViewById(R.id.rule_lv);
		adapter = new RuleAdapter();
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				httpGetRule();
			}

			@Override
			public void onLoadMore() {

			}
		});
		lv.startRefreshing();
	}

	private void httpGetRule() {
		GApp.instance().getWtHttpManager().getScoreRule(this, 22);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case 22:
			if (lv != null) {
				lv.stopRefresh();
			}
			if (resultData != null && resultData.isSuccess()) {
				try {
					// Expected shape: {"data":{"rules":[{"question":…,"answer":…}]}}; optString
					// turns a missing field into an empty string, not an error.
					JSONObject root = new JSONObject(resultData.getDataStr());
					if (root != null) {
						root = root.optJSONObject("data");
						if (root != null && root.has("rules")) {
							JSONArray arr = root.getJSONArray("rules");
							if (arr != null && arr.length() > 0) {
								ArrayList<RuleInfo> rinfos = new ArrayList<RuleInfo>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.optJSONObject(i);
									// Entries that are not JSON objects are skipped.
									if (obj != null) {
										RuleInfo rule = new RuleInfo();
										rule.question = obj
												.optString("question");
										rule.answerStr = obj.optString("answer");
										rinfos.add(rule);
									}
								}
								if (rinfos != null && rinfos.size() > 0) {
									data.clear();
									data.addAll(rinfos);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}

				} catch (JSONException e) {
					// A parse error is only logged, and the list keeps its previous rules.
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if (lv != null) {
			lv.stopRefresh();
		}
		// Shown for any failure, since this screen sends only one kind of request.
		ToastUtil.showShort("网络故障！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Row holder kept in the row's tag so its two text views are not looked up again when the row
	 * is reused.
	 */
	public class TempRule {
		TextView questTv;
		TextView answerTv;
	}

	public class RuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TempRule temp = null;
			// A recycled row is reused only when it carries a holder; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				temp = (TempRule) convertView.getTag();
			} else {
				// With a null parent, the row's root layout parameters are not applied.
				convertView= LayoutInflater.from(TradeRuleActivity.this).inflate(R.layout.item_rule, null);
				temp = new TempRule();
				temp.answerTv = (TextView) convertView.findViewById(R.id.tv_answer);
				temp.questTv = (TextView) convertView.findViewById(R.id.tv_question);
				convertView.setTag(temp);
			}
			temp.answerTv.setText(data.get(position).answerStr);
			temp.questTv.setText(data.get(position).question);
			return convertView;
		}

	}
}
