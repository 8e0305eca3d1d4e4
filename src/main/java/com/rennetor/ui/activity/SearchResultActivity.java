/*
 * Lists shop search results. The first page arrives as a serialized string in the launching intent
 * and is parsed by initData. Further pages are fetched on pull-up and appended by onSuccessful.
 * The page counter starts at 2 because the first page is already shown, and onNetError steps it
 * back when a request fails. Paging turns off once a batch, preloaded or fetched, comes back
 * shorter than pageSize.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.SearchShopListParser;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果列表
 */
public class SearchResultActivity extends NetActivity implements
		UICallBack ,View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAB_ALL_SHOP="all_shop";
	private static final String TAB_PRIVILEGE_SHOP="privilege_shop";

	private static HashMap<String,Class<? extends BaseFragment>> mTabMap=new HashMap<>();

	private TextView noticeTV;
	private PullToRefreshListView listView;
	private String keyword,keyword2,shopListStr,search_type;
	private long[] labelIds,labelIds2;//labelId数组
	private ShopListAdapter adapter;
	private ArrayList<ShopBaseInfo> shopList;
	/**
	 * page is the next page to request, starting at 2 since the intent carries the first. pageSize
	 * 12 is the batch size that marks a full page.
	 */
	private int page = 2,pageSize = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop_list);

		Intent intent = getIntent();
		if(intent.hasExtra("keyword"))
			keyword=intent.getStringExtra("keyword");
		if(intent.hasExtra("key_word2"))
			keyword2 = intent.getStringExtra("key_word2");
		if(intent.hasExtra("labelIds2"))
			labelIds2 = intent.getLongArrayExtra("labelIds2");
		if(intent.hasExtra("search_type"))
			search_type = intent.getStringExtra("search_type");
		if(intent.hasExtra("shopListStr"))
			shopListStr = intent.getStringExtra("shopListStr");
		initView();
		initData();
	}

	private void initView() {
		setTitleView("搜索结果",null);
		noticeTV = (TextView) findViewById(R.id.noticeTV);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// The adapter starts without data, and initData fills it from the preloaded list.
		adapter = new ShopListAdapter(SearchResultActivity.this, null);
		listView.setAdapter(adapter);
		listView.stopRefresh();
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The request uses page before the increment. The first pull asks for page 2 and
				// leaves page at 3, so after a failure onNetError brings it back to 2.
				getMoreData();
				page++;
			}
		});
	}

	private void getMoreData() {
		GApp.instance().getWtHttpManager().getSearchShopList2(
				this,search_type,keyword2,page,labelIds2,REQUEST_GET_SEARCH_SHOP_MORE_LIST);
	}

	/**
	 * Runs once from onCreate. A missing string and an empty parsed list both show the no-data
	 * layout.
	 */
	private void initData(){
		if(shopListStr != null && !shopListStr.isEmpty()) {
			SearchShopListParser p = new SearchShopListParser();
			p.parser(shopListStr);
			shopList = p.shopList;
			if(shopList != null && shopList.size() > 0) {
				showContentLayout();
				noticeTV.setText("当前搜索："+keyword);
				// Fewer than 12 preloaded shops means there is no further page. For example, 8
				// shops disables pull-up at once.
				if(shopList.size() < pageSize) {
					listView.setPullLoadEnable(false);
				}
				// The keyword is set before refreshList, so the first rendering of the list
				// already has it.
				adapter.setKeyword(keyword);
				adapter.refreshList(shopList);
			} else {
				setNoDataLayoutTextView("暂无数据，试试别的看看");
				showNoDataLayout();
			}
		} else {
			setNoDataLayoutTextView("暂无数据，试试别的看看");
			showNoDataLayout();
		}
	}

	/**
	 * Token shared by every load-more request and checked by both callbacks.
	 */
	private static final int REQUEST_GET_SEARCH_SHOP_MORE_LIST = 0;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSuccessful(ResultData resultData,int taskId,int token) {
		switch (token) {
			case REQUEST_GET_SEARCH_SHOP_MORE_LIST:
				listView.stopLoadMore();
				// A null result yields no parser, so only the spinner is stopped and the list is
				// left unchanged.
				SearchShopListParser parser = resultData != null ? (SearchShopListParser) resultData.inflater() : null;
				if (parser != null) {
					ArrayList<ShopBaseInfo> m = parser.shopList;
					if (m != null && m.size() > 0) {
					synchronized (this) {
						ArrayList<ShopBaseInfo> currentList = adapter.getList();
						if (currentList == null) { // 当前数据为空时，新建一个List
							currentList = new ArrayList<ShopBaseInfo>();
						}
						// Each batch is appended to the adapter's current list. This screen has no
						// path that replaces the list.
						currentList.addAll(m);
						adapter.refreshList(currentList);
						// With pageSize 12, a batch of 5 ends paging.
						if (m.size() < pageSize) {// 没更多了，设置为false
							listView.setPullLoadEnable(false);
						}
					}
					} else {
						ToastUtil.showShort("已经到底了~");
						listView.setPullLoadEnable(false);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onNetError(int responseCode ,String errorDesc, int taskId,int token) {
		if (token == REQUEST_GET_SEARCH_SHOP_MORE_LIST) {
			// The failed page is asked for again on the next pull.
			listView.stopLoadMore();
			page--;
			ToastUtil.showShort("网络异常，请稍后重试");
		}
	}

	/**
	 * The Context must be an Activity or the cast throws. No extras are put, so the screen opens
	 * with its no-data layout.
	 */
	public static void startSearchResultActivity(Context c) {
		Intent it = new Intent(c, SearchResultActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity) c).startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRetryClick() {

	}
}
