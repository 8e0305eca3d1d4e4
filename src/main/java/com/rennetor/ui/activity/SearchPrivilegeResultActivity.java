/*
 * Shows coupon search results. The first page arrives as a serialized string in the launching
 * intent, and further pages are fetched from the server on pull-up. onCreate reads the search
 * parameters, initView wires the list and the adapter callbacks, and initData parses the preloaded
 * page and puts the total in the title. Load-more, a claimed coupon and a return from the order
 * screen all send the same request token. onSuccessful tells them apart only by the shared page
 * counter: page 1 replaces the list and later pages append. onNetError steps the counter back when
 * a load-more fails.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CouponParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.SearchPrivilegeListAdapter;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果列表
 */
public class SearchPrivilegeResultActivity extends NetActivity implements
		UICallBack ,View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAB_ALL_SHOP="all_shop";
	private static final String TAB_PRIVILEGE_SHOP="privilege_shop";
	/**
	 * Request code for OrderActivity. onActivityResult matches it to reload the list after the
	 * order screen closes, whatever its result code.
	 */
	private static final int RESULT_PAY = 0;

	private static HashMap<String,Class<? extends BaseFragment>> mTabMap=new HashMap<>();

	private PullToRefreshListView listView;
	private String keyword,keyword2,couponListStr,search_type;
	private long[] labelIds2;//labelId数组
	private SearchPrivilegeListAdapter adapter;
	private ArrayList<CouponInfo> couponInfos;
	/**
	 * page is the last page requested. pageSize is compared with each returned batch to decide
	 * whether more pages exist.
	 */
	private int page = 1,pageSize = 100;
	/**
	 * Total match count parsed from the preloaded data and shown in the title.
	 */
	private int result_number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_privilege_list);

		Intent intent = getIntent();
		if(intent.hasExtra("keyword"))
			keyword=intent.getStringExtra("keyword");
		if(intent.hasExtra("key_word2"))
			keyword2 = intent.getStringExtra("key_word2");
		if(intent.hasExtra("labelIds2"))
			labelIds2 = intent.getLongArrayExtra("labelIds2");
		if(intent.hasExtra("search_type"))
			search_type = intent.getStringExtra("search_type");
		if(intent.hasExtra("couponListStr"))
			couponListStr = intent.getStringExtra("couponListStr");

		// Records a Umeng analytics event each time this screen is created.
		MobclickAgent.onEvent(SearchPrivilegeResultActivity.this, "couponbuybutton_3");

		initView();
		initData();
	}

	private void initView() {
		// The title shows 0 here, and initData rewrites it once the total is parsed.
		setTitleView("搜索特权结果 ("+result_number+")",null);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new SearchPrivilegeListAdapter(SearchPrivilegeResultActivity.this);
		adapter.setOnCouponListener(new SearchPrivilegeListAdapter.OnCouponListener() {
			@Override
			public void onSuccess() {
				ToastUtil.showShort("成功领取特权券");
				// Reloads from page 1 so the list reflects the claimed coupon.
				reGetCouponsData();
			}

			@Override
			public void payCoupon(CouponInfo couponInfo, int itemIndex) {
				OrderActivity.startOrderActivity(SearchPrivilegeResultActivity.this, couponInfo, RESULT_PAY);
			}
		});
		listView.setAdapter(adapter);
		listView.stopRefresh();
		// Only pull-up paging is used. initData turns it off when the preloaded page already holds
		// every result.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The counter advances first and the request uses it, so each pull asks for the
				// page after the one already shown.
				page++;
				getMoreData();
			}
		});
	}

	private void getMoreData() {
		GApp.instance().getWtHttpManager().getSearchCouponList(
				this,search_type,keyword2,page,labelIds2,REQUEST_GET_SEARCH_COUPON_MORE_LIST);
	}

	/**
	 * Runs once from onCreate. A missing string and a parsed empty list both lead to the same
	 * no-data layout.
	 */
	private void initData(){
		if(couponListStr != null && !couponListStr.isEmpty()) {
			CouponParser p = new CouponParser();
			p.parser(couponListStr);
			couponInfos = p.coupons;
			result_number = p.total;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitleView("搜索特权结果 ("+result_number+")",null);
				}
			});
			if(couponInfos != null && couponInfos.size() > 0) {
				showContentLayout();
				// When the preloaded page holds all matches, load-more is disabled. For example,
				// total 5 with 5 parsed items stops paging, while total 150 with 100 items leaves
				// it on.
				if(couponInfos.size() == result_number) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.refreshView(couponInfos);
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
	 * Token used for every list request in this class, both paging and reloads.
	 */
	private static final int REQUEST_GET_SEARCH_COUPON_MORE_LIST = 0;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSuccessful(ResultData resultData,int taskId,int token) {
		// Closes the progress dialog shown by onActivityResult. This also runs for plain load-more
		// responses.
		dismissDialog();
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
				case REQUEST_GET_SEARCH_COUPON_MORE_LIST:
					listView.stopLoadMore();
					CouponParser parser = (CouponParser) resultData.inflater();
					if (parser != null) {
						ArrayList<CouponInfo> m = parser.coupons;
						if (m != null && m.size() > 0) {
							synchronized (this) {
								ArrayList<CouponInfo> currentList = adapter.getList();
								if (currentList == null) { // 当前数据为空时，新建一个List
									currentList = new ArrayList<CouponInfo>();
								}
								// A reload sets page to 1, so its results replace the list instead
								// of being appended.
								if (page == 1) {
									currentList.clear();
								}
								currentList.addAll(m);
								adapter.refreshView(currentList);
								// A short batch means the last page: with pageSize 100, a batch of
								// 40 turns paging off.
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

		} else {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onNetError(int responseCode ,String errorDesc, int taskId,int token) {
		dismissDialog();
		listView.stopLoadMore();
		// Only a load-more is rolled back. A failed reload stays at page 1, so the counter never
		// drops below 1.
		if (token == REQUEST_GET_SEARCH_COUPON_MORE_LIST && page > 1) {
			page--;
		}
	}

	/**
	 * The Context must be an Activity or the cast throws. No extras are put, so the screen opens
	 * with its no-data layout.
	 */
	public static void startSearchResultActivity(Context c) {
		Intent it = new Intent(c, SearchPrivilegeResultActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity) c).startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_PAY){
			showProgressDialog("更新数据中,请稍候..");
			page =1;
			reGetCouponsData();
		}
	}

	private void reGetCouponsData(){
		// Resetting page makes the next pull-up ask for page 2 and lets onSuccessful treat this
		// response as a replacement.
		page = 1;
		GApp.instance().getWtHttpManager().getSearchCouponList(
				this, search_type, keyword2, 1, labelIds2, REQUEST_GET_SEARCH_COUPON_MORE_LIST);
	}

	@Override
	public void onRetryClick() {

	}
}
