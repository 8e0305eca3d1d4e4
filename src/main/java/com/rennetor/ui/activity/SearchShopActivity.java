/*
 * Runs the shop search screen, which offers two ways to search: typing a keyword and pressing the
 * search icon, or ticking one or more labels sent by the server. Typed keywords are kept as a JSON
 * array string in the "search_list" preference and mirrored in the static array. They are shown as
 * one-tap labels that search at once. Both kinds of search send the same shop-list request, and on
 * success onSuccessful opens SearchResultActivity with the query and the raw result text. The
 * visible panel (labels, list, progress or no-data) is set by the show*View methods, and the last
 * one called wins.
 */
package com.rennetor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.SearchLabelInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopLabelInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopLabelListParser;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.view.FlowLayout;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchShopActivity extends BaseActivity implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	private ShopListAdapter adapter;
	private View noDataLayout;
	private ScrollView labelLayout;
	private LinearLayout ll_shop_lable_content;

	private View searchProgressBar;
	private View searchImageView;
	private EditText searchEditText;

	private View searchLableScrollView;
	private LinearLayout searchLableLayout;
	private ArrayList<SearchLabelInfo> searchLabelInfos;

	/**
	 * The handler message code and the request token both have the value 1 without clashing, since
	 * one is matched against Message.what and the other against the token passed back to
	 * onSuccessful and onNetError.
	 */
	private final static int HANDLER_GET_GOODS_LIST = 1;
	private final static int REQUEST_GET_SEARCH_SHOP_LIST = 1;
	private final static int REQUEST_GET_SHOP_LABEL_LIST = 2;

	/**
	 * Maps each ticked label id to its view in the label panel, so a removal can clear that view's
	 * tick. While the map is non-empty, the search icon runs a label search instead of a keyword
	 * search.
	 */
	private HashMap<Long, View> selectedLabelMap = new HashMap<Long, View>();
	/**
	 * Holds the text the search icon compares against. It is set by the text watcher, by tapped
	 * history labels and by label searches (to the joined label names), and is null after the
	 * field is emptied.
	 */
	private String keyword = "";

	ArrayList<ShopLabelInfo> labelList = new ArrayList<ShopLabelInfo>();
	private LinearLayout search_history_title;
	private FlowLayout labelHistoryLayout;
	/**
	 * Static, so the in-memory history outlives a single activity instance; getSearchHistory
	 * reloads it from the preference.
	 */
	private static JSONArray array = null;
	private TextWatcher searchTextWarcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Emptying the field resets the keyword and the adapter's list, cancels any pending
			// delayed search, and returns to the label panel with the history. Non-empty text only
			// updates keyword, so typing alone never sends a request.
			if (StringUtil.isEmptyString(text)) {
				keyword = null;
				adapter.setKeyword(null);
				adapter.refreshList(null);
				handler.removeMessages(HANDLER_GET_GOODS_LIST);
				showLabelSearchView();
				showSearchHistory();
			} else {
				if (!text.equals(keyword)) {
					keyword = text;
				}
			}
		}
	};
	/**
	 * Runs the keyword search when a HANDLER_GET_GOODS_LIST message arrives, and skips it if
	 * keyword was emptied during the delay.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_GET_GOODS_LIST:
				if (!StringUtils.isEmpty(keyword)) {
					getKeywordSearchShopListData(keyword);
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		getSearchHistory();
		initView();
		initData();
		MobclickAgent.onEvent(this, "search_0");
	}

	/**
	 * Reads the history preference, removes duplicates through a HashSet and writes the result
	 * back, so the stored list and array hold each keyword once; the set does not keep entry
	 * order. Example: stored ["a","b","a"] becomes a two-entry array holding "a" and "b". An empty
	 * preference gives an empty array, and a JSON error leaves array as it was.
	 */
	private void getSearchHistory() {
		try {
			String string = UserPrefManager.getPrefString("search_list", "");
			if (!TextUtils.isEmpty(string)) {
				JSONArray arrayStr;
				arrayStr = new JSONArray(string);
				Set<String> set = new HashSet<String>();
				for (int i = 0; i < arrayStr.length(); i++) {
					set.add(arrayStr.getString(i));
				}
				array = new JSONArray(set);
				if (array != null) {
					UserPrefManager.setPrefString("search_list", array.toString());
				}
			} else {
				array = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		searchEditText = (EditText) this.findViewById(R.id.searchEditText);
		searchImageView = this.findViewById(R.id.searchImageView);
		searchProgressBar = this.findViewById(R.id.searchProgressBar);
		noDataLayout = findViewById(R.id.searchNoDataLayout);
		labelLayout = (ScrollView) findViewById(R.id.labelLayout);
		ll_shop_lable_content = (LinearLayout) findViewById(R.id.ll_shop_lable_content);
		search_history_title = (LinearLayout) findViewById(R.id.search_history_title);
		// The history title follows the raw preference string, so it shows whenever anything at
		// all is stored.
		String string = UserPrefManager.getPrefString("search_list", "");
		if (!TextUtils.isEmpty(string)) {
			search_history_title.setVisibility(View.VISIBLE);
		} else {
			search_history_title.setVisibility(View.GONE);
		}
		labelHistoryLayout = (FlowLayout) findViewById(R.id.labelHistoryLayout);

		searchLableScrollView = findViewById(R.id.searchLableScrollView);
		searchLableLayout = (LinearLayout) findViewById(R.id.searchLableLayout);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ShopListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		searchEditText.addTextChangedListener(searchTextWarcher);
		searchImageView.setOnClickListener(this);
		findViewById(R.id.clear_search).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	private void initData() {
		// The last visibility call wins, so the screen opens in the label panel with the search
		// history, whether or not the label list arrives.
		showSearchResultView();
		showSearchHistory();
		showContentLayout();
		getShopLabelListData();
	}

	/**
	 * Turns each history keyword into a label of type 2 and renders it; setLabelData2 places only
	 * type-2 labels, so this tag is what puts them into the history layout.
	 */
	private void showSearchHistory() {
		labelList.clear();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				ShopLabelInfo labelInfo = new ShopLabelInfo();
				try {
					labelInfo.labelName = array.getString(i);
					labelInfo.labelType = 2;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				labelList.add(labelInfo);
			}
			setLabelData2(labelList);
		}
	}

	private void setLabelData2(ArrayList<ShopLabelInfo> labelList) {
		showLabelSearchView();
		// Clearing first keeps repeated redraws, such as after each search or removal, from
		// stacking duplicate labels.
		labelHistoryLayout.removeAllViews();
		for (ShopLabelInfo info : labelList) {
			View labelView = getLabelItemView(info, 0, 8);
			switch (info.labelType) {
			case 2:
				labelHistoryLayout.addView(labelView);
				break;
			}
		}
	}

	public void showContentLayout() {
		noDataLayout.setVisibility(View.GONE);
	}

	private void setLabelData(ArrayList<SearchLabelInfo> searchLabelInfos) {
		showLabelSearchView();
		ll_shop_lable_content.removeAllViews();
		// c is raised before each group's labels are built, so labels in the first group log
		// "search_2", the second group "search_3", and so on.
		int c = 1;
		for (SearchLabelInfo searchLabelInfo : searchLabelInfos) {
			View searchLabelView = LayoutInflater.from(this).inflate(R.layout.item_search_label, null);
			TextView tv_type = (TextView) searchLabelView.findViewById(R.id.tv_type);
			FlowLayout labelStyleLayout = (FlowLayout) searchLabelView.findViewById(R.id.labelStyleLayout);

			tv_type.setText(searchLabelInfo.label_type_name + "：");
			c++;
			for (ShopLabelInfo info : searchLabelInfo.labelList) {
				View labelView = getLabelItemView(info, 1, c);
				labelStyleLayout.addView(labelView);
			}
			ll_shop_lable_content.addView(searchLabelView);
		}
	}

	/**
	 * Builds one label chip and wires its tap; line only feeds the analytics event name. Favor
	 * labels get red text, and a crown value of 1 shows the crown and replaces either background
	 * with the red-border one.
	 */
	private View getLabelItemView(final ShopLabelInfo info, final int type, final int line) {// type
																							// 0代表不需要进行多选，直接点击执行搜索,1代表多选
		View labelView = LayoutInflater.from(this).inflate(R.layout.item_shop_label, null);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = DensityUtil.dip2px(10);
		labelView.setLayoutParams(lp);

		final View crownImageView = labelView.findViewById(R.id.crownImageView);
		TextView lableTextView = (TextView) labelView.findViewById(R.id.lableTextView);
		final View selectedImageView = labelView.findViewById(R.id.selectedImageView);
		lableTextView.setText(info.labelName);
		if (info.labelType == ShopLabelInfo.TYPE_FAVOR) {
			lableTextView.setTextColor(getResources().getColor(R.color.color_f56050));
			lableTextView.setBackgroundResource(R.drawable.shop_lable_red_bg);
		} else {
			lableTextView.setTextColor(getResources().getColor(R.color.color_666666));
			lableTextView.setBackgroundResource(R.drawable.shape_gray_border2);
		}
		if (info.crown == 1) {
			crownImageView.setVisibility(View.VISIBLE);
			lableTextView.setBackgroundResource(R.drawable.shop_lable_red_border_bg);
		} else {
			crownImageView.setVisibility(View.INVISIBLE);
		}
		labelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SearchShopActivity.this, "search_" + line);
				if (type == 0) {
					// keyword is set to the label name so the search icon and the result screen
					// see the same query that is sent.
					keyword = info.labelName;
					searchEditText.setText(info.labelName);
					showProgressDialog("正在搜索，请稍候...");
					getKeywordSearchShopListData(info.labelName);
				} else {
					// A multi-select label toggles: a second tap unticks it and drops its chip
					// through removeSearchLable. The map check keeps a label from gaining a second
					// chip.
					if (selectedImageView.getVisibility() == View.VISIBLE) {
						selectedImageView.setVisibility(View.GONE);
						removeSearchLable(info.labelId);
					} else {
						selectedImageView.setVisibility(View.VISIBLE);
						if (!selectedLabelMap.containsKey(info.labelId)) {
							addSearchLable(info);
							MobclickAgent.onEvent(SearchShopActivity.this, "search_");
							selectedLabelMap.put(info.labelId, v);
						}
					}
				}
			}
		});
		return labelView;
	}

	/**
	 * Adds a removable chip for a ticked label to the row above the panel and swaps the text field
	 * out for that row. The chip's tag holds the label so removeSearchLable can find it by id.
	 */
	private void addSearchLable(final ShopLabelInfo info) {
		final TextView textView = new TextView(this);
		textView.setText(info.labelName);
		textView.setTextColor(getResources().getColor(R.color.color_main));
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);
		textView.setCompoundDrawablePadding(DensityUtil.dip2px(5));
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_red_edittext_del, 0);
		textView.setPadding(0, 0, DensityUtil.dip2px(10), 0);
		textView.setTag(info);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeSearchLable(info.labelId);
			}
		});
		searchLableLayout.addView(textView);
		searchLableScrollView.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);

		// Posted so the scroll runs after the new chip has been laid out; until then the row's
		// width does not yet include it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				searchLableScrollView.scrollTo(searchLableLayout.getWidth(), 0);
			}
		});
	}

	/**
	 * Removes the first chip whose tagged label id matches, clears the tick on the recorded label
	 * view, and forgets the id; once no label is selected, the text field returns. History is then
	 * reloaded and redrawn, which also shows the label panel again.
	 */
	private void removeSearchLable(long labelId) {
		for (int i = 0; i < searchLableLayout.getChildCount(); i++) {
			View view = searchLableLayout.getChildAt(i);
			if (view != null) {
				if (view.getTag() instanceof ShopLabelInfo) {
					ShopLabelInfo itemInfo = (ShopLabelInfo) view.getTag();
					if (itemInfo.labelId == labelId) {
						searchLableLayout.removeView(view);
						break;
					}
				}
			}
		}

		View labelView = selectedLabelMap.get(labelId);
		if (labelView != null) {
			View selectedImageView = labelView.findViewById(R.id.selectedImageView);
			if (selectedImageView != null) {
				selectedImageView.setVisibility(View.GONE);
			}
		}
		selectedLabelMap.remove(labelId);
		if (selectedLabelMap.isEmpty()) {
			searchLableScrollView.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			showLabelSearchView();
		}
		getSearchHistory();
		showSearchHistory();

	}

	/**
	 * Debounces a keyword search while showing the progress view: each call cancels the pending
	 * message and schedules a new one 500 ms later, so only the last call within that window sends
	 * a request.
	 */
	private void delayGetOnLineData() {
		if (SearchShopActivity.this != null) {
			showSearchLoadingView();
			handler.removeMessages(HANDLER_GET_GOODS_LIST);
			handler.sendEmptyMessageDelayed(HANDLER_GET_GOODS_LIST, 500);
		}
	}

	/**
	 * Each show*View method sets all five state views, so calling one fully replaces the previous
	 * state.
	 */
	private void showSearchLoadingView() {
		searchProgressBar.setVisibility(View.VISIBLE);
		searchImageView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		labelLayout.setVisibility(View.GONE);
	}

	private void showSearchResultView() {
		searchProgressBar.setVisibility(View.GONE);
		searchImageView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		labelLayout.setVisibility(View.GONE);
	}

	private void showLabelSearchView() {
		searchProgressBar.setVisibility(View.GONE);
		searchImageView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		labelLayout.setVisibility(View.VISIBLE);
	}

	private void showSearchNoDataView() {
		searchProgressBar.setVisibility(View.GONE);
		searchImageView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		labelLayout.setVisibility(View.GONE);
	}

	/**
	 * Parameters of the last shop-list request, recorded before it is sent so onSuccessful can
	 * forward them to the result screen.
	 */
	private String search_type;
	private String key_word2;
	private long[] labelIds2;

	/**
	 * Sends a keyword search and clears the label fields, so the result screen sees only the
	 * keyword. page is 1 throughout this class.
	 */
	private void getKeywordSearchShopListData(final String keyword) {
		search_type = "key_word";
		key_word2 = keyword;
		labelIds2 = null;
		GApp.instance().getWtHttpManager().getSearchShopList2(this, "key_word", keyword, page, null, REQUEST_GET_SEARCH_SHOP_LIST);
	}

	/**
	 * Sends a label search with the chosen ids and an empty keyword field.
	 */
	private void getLabelSearchShopListData(long[] labelIds) {
		search_type = "label";
		labelIds2 = labelIds;
		key_word2 = "";
		GApp.instance().getWtHttpManager().getSearchShopList2(this, "label", null, page, labelIds, REQUEST_GET_SEARCH_SHOP_LIST);
	}

	private void getShopLabelListData() {
		GApp.instance().getWtHttpManager().getShopLabelList(this, REQUEST_GET_SHOP_LABEL_LIST);
	}

	private int page = 1;

	/**
	 * Collects the ticked ids, then names the search by walking every label group and prepending
	 * each matching name with a full-width comma. Example: ids matching "A" then "B" in group
	 * order build "B，A，", and the substring drops the final character to leave "B，A" as keyword.
	 */
	private void searchLabelOnLine() {
		this.keyword = "";
		long[] labelIds = new long[selectedLabelMap.size()];
		Set<Map.Entry<Long, View>> set = selectedLabelMap.entrySet();
		Iterator<Map.Entry<Long, View>> it = set.iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry<Long, View> e = it.next();
			labelIds[i] = e.getKey();
			i++;
		}

		if (labelIds != null && labelIds.length > 0) {
			String labelNames = "";
			for (SearchLabelInfo searchLabelInfo : searchLabelInfos) {
				for (ShopLabelInfo shopLabelInfo : searchLabelInfo.labelList) {
					for (int j = 0; j < labelIds.length; j++) {
						if (labelIds[j] == shopLabelInfo.labelId) {
							labelNames = shopLabelInfo.labelName + "，" + labelNames;
						}
					}
				}
			}

			this.keyword = labelNames.substring(0, labelNames.length() - 1);
			getLabelSearchShopListData(labelIds);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopBaseInfo info = this.adapter.getItem(position);
		if (info != null) {
			MobclickAgent.onEvent(this, "searchresult_0");
			ShopDetailActivity.startThisActivity(this, info.shopId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.searchImageView:

			if (selectedLabelMap.isEmpty()) {// 关键字搜索
				String text = searchEditText.getText().toString();
				if (!StringUtil.isEmptyString(text)) {
					// The search proceeds only when the field text equals keyword. After
					// onActivityResult resets keyword, the text has to change before
					// this button searches again.
					if (text.equals(keyword)) {
						showProgressDialog("正在搜索，请稍后...");
						// The keyword is appended, saved, and then reloaded through
						// getSearchHistory, which collapses a repeated keyword to one stored
						// entry.
						if (array == null) {
							array = new JSONArray();
						}

						array.put(text);
						UserPrefManager.setPrefString("search_list", array.toString());
						search_history_title.setVisibility(View.VISIBLE);
						getSearchHistory();
						showSearchHistory();
						MobclickAgent.onEvent(this, "search_1");
						this.keyword = text;
						getKeywordSearchShopListData(text);
					}
				} else {
					ToastUtil.showShort("请输入搜索文字");
				}
			} else {// 标签搜索
				showProgressDialog("正在搜索，请稍后...");
				searchLabelOnLine();
			}
			break;
		case R.id.clear_search:
			// Storing an empty string makes getSearchHistory build an empty array, so the history
			// layout is emptied and initView hides the title on the next start.
			UserPrefManager.setPrefString("search_list", "");
			getSearchHistory();
			showSearchHistory();
			MobclickAgent.onEvent(this, "search_9");
			search_history_title.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Any response that is null or not successful is reported as a failed search, whichever
		// request it answers.
		if (resultData != null && resultData.isSuccess()) {
			dismissDialog();
			switch (token) {
			case REQUEST_GET_SEARCH_SHOP_LIST:
				// The result screen receives the query fields and the raw data text; a null data
				// string is sent as "" so that extra is always present.
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("keyword", keyword);
				intent.putExtra("search_type", search_type);
				intent.putExtra("key_word2", key_word2);
				intent.putExtra("labelIds2", labelIds2);
				String dataStr = resultData.getDataStr();
				if (dataStr == null) {
					dataStr = "";
				}
				intent.putExtra("shopListStr", dataStr);
				startActivity(intent);
				break;
			case REQUEST_GET_SHOP_LABEL_LIST:
				// Replaces searchLabelInfos, which searchLabelOnLine later uses to turn selected
				// ids into names.
				ShopLabelListParser lableP = (ShopLabelListParser) resultData.inflater();
				searchLabelInfos = lableP.searchLabelInfos;
				if (searchLabelInfos != null && searchLabelInfos.size() > 0) {
					setLabelData(searchLabelInfos);
				} else {
					ToastUtil.showShort("暂无数据");
				}
				break;
			default:
				break;
			}
		} else {
			dismissDialog();
			ToastUtil.showShort("搜索失败");
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		ToastUtil.showShort("网络不好，请稍后再试");
		// A failed label-list request falls back to the label panel, which then holds only
		// history; any other failed request falls back to the result list view.
		if (token == REQUEST_GET_SHOP_LABEL_LIST) {
			showLabelSearchView();
		} else {
			showSearchResultView();
		}
		// Drops any delayed search message; keyword stays so the same search can be retried.
		handler.removeMessages(HANDLER_GET_GOODS_LIST);
	}

	@Override
	public void onDestroy() {
		if (selectedLabelMap != null) {
			selectedLabelMap.clear();
		}
		super.onDestroy();
	}

	/**
	 * A back press with ticked labels only clears them, and a second press leaves the screen. The
	 * ids are copied into an array first because removeSearchLable removes entries from the map,
	 * which would break an iterator still walking it.
	 */
	@Override
	public void onBackPressed() {
		if (selectedLabelMap != null && !selectedLabelMap.isEmpty()) {
			Iterator<Map.Entry<Long, View>> it = selectedLabelMap.entrySet().iterator();
			long[] ids = new long[selectedLabelMap.size()];
			int i = 0;
			while (it.hasNext()) {
				Map.Entry<Long, View> e = it.next();
				ids[i] = e.getKey();
				i++;
			}
			for (long id : ids) {
				removeSearchLable(id);
			}
			selectedLabelMap.clear();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		keyword = "";
	}

}
