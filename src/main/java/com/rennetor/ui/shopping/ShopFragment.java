/*
 * Shows a paged list of shops that can be pulled to refresh. It first fills the list from a cached
 * first page, then asks the shared HTTP manager for pages, and the results come back through the
 * UICallBack methods. The fields page and lastId hold the paging state: refreshing resets them,
 * and each page that is applied moves them forward. The four show methods each make one of four
 * areas visible (the list, error, loading or no-data layout) and hide the other three. A failed
 * request shows the error layout only when the adapter has no items.
 */
package com.rennetor.ui.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopListParser;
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

public class ShopFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * 分页大小为12
	 */
	private static final int PAGE_SIZE = 12;
	
	/**
	 * 加载商店列表
	 */
	private final static int REQUEST_GET_SHOP_LIST = 1;
	
	//商店列表缓存key
	private static final String cacheKey = "shopping.shopList";
	
	private PullToRefreshListView listView;

	private View errorLayout;
	private View loadingLayout;
	private View noDataLayout;

	View walletMsgIv;

	private ShopListAdapter adapter = null;

	private ArrayList<ShopBaseInfo> shops = new ArrayList<ShopBaseInfo>();
	
	/**
	 * Holds the shopId of the last item of the latest applied page; 0 marks that the next response
	 * starts a fresh list.
	 */
	private long lastId;
	/**
	 * The next page number to request: it starts at 1, goes up once per applied page and is reset
	 * by pull-to-refresh.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_main_shop, container, false);
		initView(vs);
		initData();
		return vs;
	}

	/**
	 * Binds the adapter to the shops list, and wires refresh and load-more to the same request.
	 * The scroll listener pauses image loading while the list is scrolled or flung.
	 */
	private void initView(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new ShopListAdapter(getActivity(), shops);
		adapter.setShowTitle(true);
		adapter.setFavoritedListener(new ShopListAdapter.FavoriteListener() {
			
			@Override
			public void Favorited(int isFavorited) {
				
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting both values makes onSuccessful treat the next response as a first
				// page, so it clears the list and rewrites the cache.
				page = 1;
				lastId = 0;
				httpGetList();
			}

			@Override
			public void onLoadMore() {
				// Keeps the current page and lastId, so the request asks for the page after the
				// last one applied.
				httpGetList();
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);

		// 三种布局
		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noDataLayout = v.findViewById(R.id.noDataLayout);
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	/**
	 * Uses the cache only when external storage is present, and only if the cached text parses to
	 * a non-empty list. The loading layout and a refresh follow whether or not a cache was found.
	 */
	private void initData() {
		// 优先获取缓存
		if (FileUtil.isHasSdcard()) {
			CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {

				@Override
				public void onGetCache(String cache) {
					if (!StringUtil.isEmptyString(cache)) {
						ShopListParser paser = new ShopListParser();
						paser.parser(cache);
						ArrayList<ShopBaseInfo> list = paser.favoriteShopInfo.shopList;
						if (list != null && list.size() > 0) {
							adapter.refreshList(list);
							showContentLayout();
						}
					}
				}
			});
		}
		showLoadingLayout();
		listView.startRefreshing();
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

	private void httpGetList() {
		// The result comes back to this fragment through onSuccessful or onNetError, carrying
		// REQUEST_GET_SHOP_LIST as its token.
		GApp.instance().getWtHttpManager().getShopList(this, page, PAGE_SIZE, lastId, REQUEST_GET_SHOP_LIST);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again with an empty adapter, loading restarts; a list
		// that already has items is left as it is.
		if (!hidden) {
			if (getActivity() != null) {
				if (adapter != null && (adapter.getList() == null || adapter.getCount() == 0)) {
					showLoadingLayout();
					listView.startRefreshing();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Only successful results with token REQUEST_GET_SHOP_LIST change the list; a failed
		// result is handled like a network error.
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_SHOP_LIST:
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				ShopListParser paser = (ShopListParser) resultData.inflater();				
				ArrayList<ShopBaseInfo> list = paser.favoriteShopInfo.shopList;
				if(list != null && list.size() > 0){
					ArrayList<ShopBaseInfo> currentList = adapter.getList();
					if(currentList == null){
						currentList = new ArrayList<ShopBaseInfo>();
					}
					// The last shopId of this response decides whether the response is new. If it
					// equals lastId the response repeats the page already applied, so it is
					// ignored and page is not advanced.
					long mlast = list.get(list.size()-1).shopId;
					if(mlast != lastId){
						// lastId is 0 only at start or after a refresh: the old rows are dropped
						// and this response becomes the cached first page.
						if(lastId == 0){
							currentList.clear();
							if (FileUtil.isHasSdcard()) {
								CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
							}
						}
						// For example, page 1 returns 12 shops ending at id 340, so lastId becomes
						// 340 and page becomes 2; the next load-more then requests page 2 with
						// 340.
						lastId = mlast;
						page++;
						currentList.addAll(list);
						adapter.refreshList(currentList);
						
				        // Runs only after rows were added, so the adapter count is at least 1
				        // here.
				        setListViewHeightBasedOnChildren(listView);
						
						listView.setPullLoadEnable(true);
						if(list.size() < PAGE_SIZE){
						}
					}
				}else{
					// An empty response on page 1 means there are no shops at all; on a later page
					// it means the end was reached. Either way load-more is switched off until the
					// next applied page.
					if(page == 1){
						showNoDataLayout();
					}else{
						ToastUtil.showShort("已经到底了~");
					}
					listView.setPullLoadEnable(false);
				}
				break;
			}
		} else if (token == REQUEST_GET_SHOP_LIST) {
			// A failed result is passed on with response code 0 and no description.
			onNetError(0, null, taskId, token);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Both spinners stop first; any rows already shown stay visible instead of being replaced
		// by the error layout.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (adapter.getCount() == 0) {
			showErrorLayout();
		} else {
			showContentLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}

	/**
	 * 重新计算ListView的高度，使其完整显示所有子项
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Measuring with 0 for both specs means unspecified, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. Every row
		// view is built and measured, so the cost grows with the item count.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			// Retry goes through the same path as the first load: the loading layout, then a
			// refresh.
			showLoadingLayout();
			listView.startRefreshing();
			break;
		default:
			break;
		}
	}
}
