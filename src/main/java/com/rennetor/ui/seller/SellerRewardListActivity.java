/*
 * Shows the current shop's reward records as a paged list under a fixed header row, fetching the
 * next page on each load-more. The loading, content, no-data and error layouts and the retry hook
 * come from NetActivity; replies return through onSuccessful and onNetError with token
 * GET_LIST_DATA. The page counter is shared by the request and the reply handling, and it decides
 * whether a reply replaces the list or extends it.
 */
package com.rennetor.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.SellerRewardItemInfo;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.SellerRewardListParser;
import com.rennetor.ui.adapter.SellerRewardListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 新手奖励记录
 */
public class SellerRewardListActivity extends NetActivity {
	private PullToRefreshListView listView;
	private static final int GET_LIST_DATA = 0;
	/**
	 * A page with fewer rewards than this is taken as the last one and turns load-more off.
	 */
	private final int PAGE_SIZE = 20;
	private SellerRewardListAdapter adapter = null;
	/**
	 * 1-based number of the next page; it grows only after a non-empty page, so page == 1 marks
	 * the first load.
	 */
	private int page = 1;
	// 最后id
	private String lastId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_reward_list);
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setTitleView("新手奖励", null);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// 加入列表头
		setListViewHeader();
		adapter = new SellerRewardListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 上拉加载更多
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getListData();
			}
		});
		// Loading covers the screen until the first reply; pull-to-refresh is off since only
		// load-more fetches data.
		showLoadingLayout();
		getListData();
		listView.setPullRefreshEnable(false);
	}

	/**
	 * 设置listview的头
	 */
	private void setListViewHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent means the header's root layout params are not taken from
		// the list.
		View headerView = inflater.inflate(
				R.layout.item_seller_reward_list_top, null);
		listView.addHeaderView(headerView);
	}

	/**
	 * 分页获取列表
	 */
	private void getListData() {
		// The logged-in user's shopId is sent as the partner id.
		long partnerId = GApp.instance().getUserInfo().shopId;
		GApp.instance().getWtHttpManager()
				.getSellerRewardList(this, partnerId, page, PAGE_SIZE,
				lastId, GET_LIST_DATA);
	}

	@Override
	public void onSuccessful(ResultData result, int tag, int token) {
		// A null or unsuccessful reply goes to the error layout on any page.
		if (result != null && result.isSuccess()) {
			switch (token) {
			case GET_LIST_DATA:
				// The content layout is shown before parsing; an empty first page then switches to
				// the no-data layout below.
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setPullRefreshEnable(false);
				// 解析
				SellerRewardListParser parser = (SellerRewardListParser) result
						.inflater();
				if (parser != null) {
					ArrayList<SellerRewardItemInfo> rewardList = parser.list;
					if (rewardList != null && rewardList.size() > 0) {
						showContentLayout();
						ArrayList<SellerRewardItemInfo> list = adapter.getList();
						if (list == null) {
							list = new ArrayList<SellerRewardItemInfo>();
						}
						// The first page replaces the list, later pages append. Example: a first
						// page of 20 rewards clears and fills the list, page becomes 2, and
						// load-more stays on; a later page of 7 is appended and turns it off.
						if (page == 1) {
							list.clear();
						}
						page++;
						list.addAll(rewardList);
						adapter.refreshList(list);
						if (rewardList.size() < PAGE_SIZE) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					} else {
						// An empty later page keeps the shown rewards and only shows an
						// end-of-list toast.
						if (page == 1) {
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						listView.setPullLoadEnable(false);
					}
				}
				break;
			default:
				break;
			}
		} else {
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int code, String message, int tag, int token) {
		// A network error on the first page shows the error layout; on a later page the rewards
		// already shown stay.
		switch (token) {
		case GET_LIST_DATA:
			listView.stopLoadMore();
			if (page == 1) {
				showErrorLayout();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRetryClick() {
		// Retry asks again for the current page, which is still 1 when the first load failed.
		showLoadingLayout();
		getListData();
	}
}
