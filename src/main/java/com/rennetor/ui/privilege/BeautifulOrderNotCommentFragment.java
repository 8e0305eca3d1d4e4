/*
 * Shows the orders not yet commented on in a paged pull-to-refresh list, with loading, no-data and
 * error layouts swapped in as replies arrive. initView wires the adapter, the refresh and
 * load-more listeners and the retry button, then starts a refresh. httpGetOrders requests
 * pageindex with list type 2 and records the page by task id. onSuccessful parses the result,
 * replaces or appends orders and moves paging on. onNetError stops the indicators and shows the
 * error layout only when no page has loaded.
 */
package com.rennetor.ui.privilege;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.MyOrderInfoParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.BeautifulOrderAdapter;
import com.rennetor.ui.home.MyOrderDetailActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜订单：未评论界面
 * 
 *
 */
public class BeautifulOrderNotCommentFragment extends BaseFragment implements
		UICallBack, AdapterView.OnItemClickListener, View.OnClickListener {

	public static final int FLAG_DISCOUNT = 0;// 折扣券
	public static final int FLAG_COUPON = 1;// 代金券
	private static final int TOKEN_GET_ORDER_LIST = 0x00;

	PullToRefreshListView lv;
	BeautifulOrderAdapter adapter;
	/**
	 * Orders expected per page; a reply with fewer turns load-more off.
	 */
	private int pagesize = 12;
	/**
	 * Page the next request asks for; after each non-empty reply it is set to lastPage plus one.
	 */
	private int pageindex = 1;
	/** The page each request asked for, by its task id (a page-1 reply replaces the list). */
	private SparseIntArray pages = new SparseIntArray();
	/**
	 * lastPage 0 marks a first-page load. It decides whether data is cleared, whether an empty
	 * result means no-data, and whether a network error shows the error layout.
	 */
	private long lastPage = 0;
	/**
	 * List type sent with every request in this fragment.
	 */
	private int type = 2;
	@SuppressWarnings("unused")
	private int mflag = FLAG_DISCOUNT;
	/**
	 * Orders loaded across all pages; the adapter shows this list and onItemClick reads it.
	 */
	ArrayList<MyOrderInfo> data = new ArrayList<MyOrderInfo>();
	private View loadingLayout;
	private View nodataView;
	private View errorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_beautiful_order,
				container, false);
		initView(vs);
		return vs;
	}

	@Override
	public void onResume() {
		// Starts the list's refresh on each resume, besides the one initView starts.
		lv.startRefreshing();
		super.onResume();
	}

	private void initView(View view) {
		lv = (PullToRefreshListView) view.findViewById(R.id.list_coupon);
		adapter = new BeautifulOrderAdapter(getActivity());
		// The adapter can start a refresh and show or dismiss this fragment's progress dialog
		// through these callbacks.
		adapter.setRefreshListListener(new BeautifulOrderAdapter.RefreshListListener() {
			@Override
			public void refreshList() {
				lv.startRefreshing();
			}

			@Override
			public void showProgressDialog(String msg) {
				BeautifulOrderNotCommentFragment.this.showProgressDialog(msg);
			}

			@Override
			public void dismissDialog() {
				BeautifulOrderNotCommentFragment.this.dismissDialog();
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down restarts from page 1.
				lastPage = 0;
				pageindex = 1;
				httpGetOrders();
			}

			@Override
			public void onLoadMore() {
				// Load-more sends nothing until a page has loaded, that is while lastPage is still
				// 0.
				if (lastPage > 0) {
					httpGetOrders();
				}
			}
		});
		loadingLayout = view.findViewById(R.id.loadingLayout);
		nodataView = view.findViewById(R.id.noDataLayout);
		errorView = view.findViewById(R.id.errorLayout);
		errorView.findViewById(R.id.retryBtn).setOnClickListener(this);
		// The loading layout remains until the first reply selects content, no-data or error.
		showLoadingLayout();
		lv.startRefreshing();
	}

	// 刷新回调
	public interface RefreshListener {
		public void onRefresh(int flag, int page, int pagesize);
	}

	RefreshListener refreshListener;

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void httpGetOrders() {
		// The returned task id is mapped to pageindex so onSuccessful can tell which page a reply
		// belongs to.
		pages.put(GApp.instance().getWtHttpManager().getBeautifulOrderList(this, type, pageindex, TOKEN_GET_ORDER_LIST), pageindex);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_GET_ORDER_LIST:
			dismissDialog();
			lv.stopRefresh();
			if (lastPage > 0)
				lv.stopLoadMore();
			if (resultData != null && resultData.isSuccess()) {
				MyOrderInfoParser myOrderInfoParser=(MyOrderInfoParser) resultData.inflater();
				// The parser is fed the result's data string before its orderInfos is read.
				myOrderInfoParser.parser(resultData.getDataStr());
				List<MyOrderInfo> list = myOrderInfoParser.orderInfos;
				if (list != null && list.size() > 0) {
					// A first page replaces the list and any later page is appended; lastPage keeps
					// the page just loaded.
					if (pages.get(taskId) == 1)
						data.clear();
					lastPage = pages.get(taskId);
					// After loading page 3, for example, lastPage is 3 and the next load-more asks
					// for page 4.
					pageindex = (int) lastPage + 1;
					data.addAll(list);
					adapter.refreshList(data);
					// With 12 per page, a reply of 9 orders disables load-more, while a full 12
					// keeps it on.
					if (list.size() < pagesize)
						lv.setPullLoadEnable(false);
					else
						lv.setPullLoadEnable(true);
					showContentLayout();
				} else if (lastPage == 0) {
					// An empty first page shows no-data; an empty later page keeps the list, stops
					// load-more and shows a toast.
					showNoDataLayout();
				} else {
					lv.setPullLoadEnable(false);
					ToastUtil.showShort("没有更多数据了");
				}
			} else if (lastPage == 0) {
				// Only a failed first page shows the error layout; a failed later page leaves the
				// list as it is.
				showErrorLayout();
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Both indicators stop on any network error; the error layout appears only if no page has
		// loaded yet.
		lv.stopRefresh();
		lv.stopLoadMore();
		if (lastPage == 0) {
			showErrorLayout();
		}
		dismissDialog();

	}

	/**
	 * The four show methods each make one of loading, no-data, error and list visible and hide the
	 * rest.
	 */
	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
	}

	/**
	 * 显示没有数据界面
	 */
	private void showNoDataLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
	}

	/**
	 * 显示内容
	 */
	private void showContentLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示错误界面
	 */
	private void showErrorLayout() {
		loadingLayout.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		errorView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:// 重试
			// Retry starts the list's refresh again, as initView does.
			lv.startRefreshing();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 maps to data index 0, since position 0 of the list is not an order.
		MyOrderInfo myOrderInfo=data.get(position - 1);
		MyOrderDetailActivity.startActivity(getActivity(), myOrderInfo);
	}
}
