/*
 * Shows a paged list of shops with pull-to-refresh and load-more. When external storage is
 * present, it first fills the list from a cached copy of the first page, then shows the loading
 * layout and starts a refresh. Requests go out through httpGetList with this fragment as the
 * callback, and the results come back to onSuccessful or onNetError. The fields page and lastId
 * form the paging cursor shared by the refresh listener, the request and the success handler. Four
 * show* methods switch between the list, loading, error and no-data layouts, so only one of them
 * is visible at a time.
 */
package com.rennetor.ui.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopListParser;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * @ClassName: BrandFragment 
 * @Description: 品牌页面 
 */
public class BrandFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Token sent with each list request and matched in the switch of onSuccessful.
	 */
	private static final int REQUEST_GET_SHOP_LIST = 1;
	/**
	 * A page with fewer items than this is taken as the last one and turns load-more off.
	 */
	private static final int PAGE_SIZE = 12; //列表每页加载数量
	/**
	 * Key under which the raw first-page response is saved and read back at startup.
	 */
	private static final String cacheKey = "shopping.brandShopList";
	
	private PullToRefreshListView listView;
	private View errorLayout;
	private View loadingLayout;
	private View noDataLayout;
	private ShopListAdapter adapter = null;
	
	private ArrayList<ShopBaseInfo> shops = new ArrayList<ShopBaseInfo>();
	/**
	 * Next page to request: reset to 1 on refresh and raised by one after every non-empty page, so
	 * after a first page it becomes 2.
	 */
	private int page = 1;

	/**
	 * Holds the shopId of the last item of the newest non-empty page and is sent with the next
	 * request; a refresh sets it back to 0.
	 */
	private long lastId; // 上次加载更多的最后id

	View walletMsgIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_shop, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	private void initView(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new ShopListAdapter(getActivity(), shops);
		adapter.setShowTitle(true);
		listView.setAdapter(adapter);
		
		// A refresh resets the cursor before requesting; load-more reuses the cursor left by the
		// previous success.
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				lastId = 0;
				httpGetList();
			}
			@Override
			public void onLoadMore() {
				httpGetList();
			}
		});
		// Pauses image loading while the list scrolls and while it flings, so rows are not decoded
		// mid-scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		
		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noDataLayout = v.findViewById(R.id.noDataLayout);
		v.findViewById(R.id.retryBtn).setOnClickListener(this);

	}

	private void initData() {
		// 加载缓存
		if (FileUtil.isHasSdcard()) {
			// The cached text is parsed with the same parser type as a network response; an empty
			// string or an empty list leaves the adapter untouched.
			CacheFileUtil.getCache(BrandFragment.cacheKey, new CacheFileUtil.CacheListener() {
				
				@Override
				public void onGetCache(String cache) {
					if(!StringUtil.isEmptyString(cache)){
						ShopListParser paser = new ShopListParser();
						paser.parser(cache);
						ArrayList<ShopBaseInfo> list = paser.favoriteShopInfo.shopList;
						if(list != null && list.size() > 0){
							adapter.refreshList(list);
							showContentLayout();
						}
					}
				}
			});
		}

		// The loading layout is set after the cache read is started and stays up until a response
		// or a cache hit switches the layout.
		showLoadingLayout();
		listView.startRefreshing();
	}
	
	/**
	 * 滑动到顶部
	 */
	public void scrollToTop(){
		listView.setSelection(0);
	}

	private void showContentLayout() {
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showNoDataLayout() {
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again with nothing in the adapter, the list is
		// reloaded from scratch.
		if (!hidden && getActivity() != null) {
			// 如果没有加载出列表数据，在页面显示的时候重新加载一次
			if(adapter != null && (adapter.getList() == null || 0 == adapter.getCount())){
				showLoadingLayout();
				listView.startRefreshing();
			}

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取店铺列表
	 */
	private void httpGetList() {
		// Sends the current page, PAGE_SIZE and lastId; the token lets the callback tell this
		// request apart.
		GApp.instance().getWtHttpManager().getShopList(this, page, PAGE_SIZE, lastId, REQUEST_GET_SHOP_LIST);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A null or unsuccessful result is handled as a network error with response code 0.
		if (resultData != null && resultData.isSuccess()){
			switch (token) {
			case REQUEST_GET_SHOP_LIST:
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();

				ShopListParser paser = (ShopListParser)resultData.inflater();
				ArrayList<ShopBaseInfo> list = paser.favoriteShopInfo.shopList;
				if (list != null && list.size() > 0) {
					// listView 刷新数据
					ArrayList<ShopBaseInfo> currentList = adapter.getList();
					if (currentList == null) {
						currentList = new ArrayList<ShopBaseInfo>();
					}
					// The first page replaces whatever is shown, such as cached items, and only
					// that page's raw data is written to the cache.
					if (page == 1) {
						currentList.clear();
						if (FileUtil.isHasSdcard()) {
							CacheFileUtil.saveCache(BrandFragment.cacheKey, resultData.getDataStr());
						}
					}
					// For example, if a page of 12 shops ends with shopId 5012, lastId becomes
					// 5012 and page goes from 1 to 2.
					lastId= list.get(list.size()-1).shopId;
					page++;
							
					currentList.addAll(list);
					adapter.refreshList(currentList);
					// With 7 items (fewer than 12), load-more stops. With exactly 12 it stays on,
					// and if the next page comes back empty, the "end reached" toast is shown.
					if(list.size() < BrandFragment.PAGE_SIZE){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					
				} else {
					// An empty first page means there is no data at all; an empty later page only
					// means the end of the list.
					if (page == 1) {
						showNoDataLayout();
					}else{
						ToastUtil.showShort("已经到底了~");
					}
					listView.setPullLoadEnable(false);
				}
				break;
			}
		} else {
			onNetError(0, null, taskId, token);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shops already in the adapter (e.g. from the cache, which initData covers with the loading
		// layout) stay shown; the error layout appears only when there is nothing to show.
		if (adapter.getList() == null || 0 == adapter.getCount()) {
			showErrorLayout();
		} else {
			showContentLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position includes header rows, so subtracting the header count gives the
		// adapter index.
		int i = position - listView.getHeaderViewsCount();
		ShopBaseInfo o = adapter.getItem(i);

		if(null != o){
			ShopDetailActivity.startThisActivity(getActivity(), o.shopId);
		}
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
}
