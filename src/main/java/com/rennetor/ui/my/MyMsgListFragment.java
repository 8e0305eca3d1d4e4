/*
 * Shows the current user's comment messages in a pull-to-refresh list with paging. Each request
 * sends the next page number and the id of the last received item. The fragment also clears the
 * system-message counter on open. Refresh resets the paging state. Load-more continues it. Each
 * response either replaces or extends the adapter's list and enables or disables further loading.
 * Tapping a row opens the commented goods' detail page.
 */
package com.rennetor.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.adapter.MyMsgListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class MyMsgListFragment extends BaseFragment implements UICallBack,View.OnClickListener,AdapterView.OnItemClickListener {
	private static final int REQUEST_GET_LIST = 0;
	private static final int REQUEST_SET_READ = 1;
	private PullToRefreshListView listView;
	private MyMsgListAdapter adapter;

	private View loadingLayout;
	private View noDataLayout;
	private View errorLayout;

	/**
	 * pageIndex is the 1-based page to request next. lastId is the id of the last item accepted.
	 * Refresh resets both to their initial values.
	 */
	private int pageIndex = 1;
	private long lastId = 0;
	/**
	 * A returned page shorter than this disables load-more.
	 */
	private final int PAGE_SIZE = 12;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_my_msg_list, container, false);
		initView(vs);
		return vs;
	}

	private void initView(View vs){
		listView = (PullToRefreshListView) vs.findViewById(R.id.listView);
		
		// The adapter starts with a null list, which the response handlers allow for.
		adapter = new MyMsgListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		
		errorLayout = vs.findViewById(R.id.errorLayout);
		loadingLayout = vs.findViewById(R.id.loadingLayout);
		noDataLayout = vs.findViewById(R.id.noDataLayout);
		
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				lastId = 0;
				getListData();
			}

			@Override
			public void onLoadMore() {
				getListData();
			}
		});
		vs.findViewById(R.id.retryBtn).setOnClickListener(this);

		// getListData is called only from the refresh listener, so the first load and a retry both
		// go through startRefreshing.
		showLoadingLayout();
		listView.startRefreshing();
		setRead();
	}

	/**
	 * Each show method makes exactly one of the error, loading, no-data and list views visible.
	 */
	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showLoadingLayout(){
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void showNoDataLayout(){
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	private void showContentLayout(){
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Acts only when the stored counter is positive. It zeroes the counter, notifies listeners
	 * with "0" and tells the server the system messages were read. The REQUEST_SET_READ reply
	 * falls into the default case.
	 */
	private void setRead(){
		int msg = UserPrefManager.getPrefInt("pref.my.sys.msg", 0);
		if(msg > 0){
			UserPrefManager.setPrefInt("pref.my.sys.msg", 0);
			MsgNoticeManager.notifyStatusChange("pref.my.sys.msg", "0");
			GApp.instance().getWtHttpManager().setPushRead(this, "user_sys_message", REQUEST_SET_READ);
		}
	}
	
	private void getListData(){
		GApp.instance().getWtHttpManager().getUserCommentList(this, GApp.instance().getUid(), lastId, pageIndex, PAGE_SIZE, REQUEST_GET_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			showLoadingLayout();
			listView.startRefreshing();
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case REQUEST_GET_LIST :
			showContentLayout();
			// Both indicators are stopped because the same handler serves refresh and load-more.
			listView.stopLoadMore();
			listView.stopRefresh();
			
			GoodsCommentListParser parser = resultData != null ? (GoodsCommentListParser) resultData.inflater() : null;
			if (parser != null) {
				ArrayList<GoodsCommentInfo> list = parser.commentList;
				// An empty page shows the no-data layout on page 1 and a toast on later pages.
				// Load-more is switched off either way.
				if(list == null || list.size() <= 0){
					// 说明没有更多的数据了
					if(pageIndex == 1){
						showNoDataLayout();
					}else{
						ToastUtil.showShort("已经到底了~");
					}
					listView.setPullLoadEnable(false);
					
				}else{
					synchronized (this) {
						showContentLayout();
						// Guards against a repeated page. If a later page ends with the same id as
						// lastId, for example 87 again, break leaves the switch, the rows are
						// dropped and pageIndex is not advanced.
						long mLastId = list.get(list.size()-1).id;
						if(pageIndex == 1 || mLastId != lastId){
							lastId = mLastId;
						}else{
							break;
						}

						ArrayList<GoodsCommentInfo> currentList = adapter.getList();
						if (currentList == null) {
							currentList = new ArrayList<GoodsCommentInfo>();
						}
						// Page 1 replaces the shown rows and later pages append. pageIndex
						// advances only for an accepted page.
						if (pageIndex == 1) {
							currentList.clear();
						}
						pageIndex++;
						currentList.addAll(list);
						adapter.refreshList(currentList);

						// 设置上拉加载更多是否可见
						if (list.size() < PAGE_SIZE) {
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
					}
				}
			}
			break;
		default :
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
						   int token) {
		// Rows already shown are kept after a failed load. The error layout appears only when the
		// list is empty.
		if (token == REQUEST_GET_LIST) {
			listView.stopLoadMore();
			listView.stopRefresh();
			ArrayList<GoodsCommentInfo> currentList = adapter.getList();
			if (currentList == null || currentList.isEmpty()) {
				showErrorLayout();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header views, so they are subtracted to index into the adapter.
		GoodsCommentInfo info = adapter.getItem(position - listView.getHeaderViewsCount());
		if(info != null){
			GoodsDetailActivity.startThisActivity(getActivity(), info.goodsId);
		}
	}
}
