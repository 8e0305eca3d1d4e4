/*
 * Shows the followed shops in a pull-to-refresh list inside a fragment, loading pages by page
 * number and last shop id. On creation, a cached first-page response, read only when an SD card is
 * present, is parsed and shown while a fresh request is made. Each accepted first page from the
 * network is written back to that cache. Results reach onSuccessful or onNetError by token, and
 * four show methods switch between the list, loading, error and no-data views. As in the notice
 * flow on resume, a positive favourite notice count triggers mark-read, a reset of the count and a
 * refresh.
 */
package com.rennetor.ui.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.methods.MsgNoticeManager;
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

public class FavoriteShopFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private static final int REQUEST_GET_SHOP_LIST = 1;
	private static final int REQUEST_MSG_READ = 2;
	
	/**
	 * Key under which the raw first-page response is saved in onSuccessful and read back in
	 * initData.
	 */
	private static final String cacheKey = "favorite.shopList";
	
	private static final int PAGE_SIZE = 12; 
	
	private PullToRefreshListView listView;
	private ShopListAdapter adapter = null;
	private ArrayList<ShopBaseInfo> shops = new ArrayList<ShopBaseInfo>();
	/**
	 * Next page to request, starting at 1. A refresh sets it back to 1, and it increases only
	 * after a page is accepted.
	 */
	private int page = 1;
	/**
	 * Last shop id of the accepted pages, sent with the next request and used to drop a duplicate
	 * page.
	 */
	private long lastId;
	
	private View errorLayout,loadingLayout,noDataLayout;	 
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_main_favorite_shop, container, false);
		initView(vs);
		initData();
		return vs;
	}

	private void initView(View v){
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new ShopListAdapter(getActivity(), shops);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting before the request makes the response replace the list rather than
				// extend it.
				page = 1;
				lastId = 0;
				httpGetList();
			}
			
			@Override
			public void onLoadMore() {
				
				httpGetList();
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		
		listView.setOnItemClickListener(this);
		
		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noDataLayout = v.findViewById(R.id.noDataLayout);
		
		
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private void initData(){
		// Without an SD card the cache is neither read here nor written in onSuccessful. A
		// non-empty cached response is parsed like a network one and shown when it holds shops.
		// The loading layout and refresh below run whether or not cache was found.
		if (FileUtil.isHasSdcard()) {
			CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
				
				@Override
				public void onGetCache(String cache) {
					if (!StringUtil.isEmptyString(cache)) {
						ShopListParser paser = new ShopListParser();
						paser.parser(cache);
						ArrayList<ShopBaseInfo> m = paser.favoriteShopInfo.shopList;
						if (m != null && m.size() > 0) {
							adapter.refreshList(m);
							showContentLayout();
						}
					}
				}
			});
		}
		showLoadingLayout();
		listView.startRefreshing();
	}
	
	
	
	public void scrollToTop() {  
		listView.setSelection(0);  
    }
	
	/**
	 * Each of the four show methods makes one of list, error, loading and no-data visible and
	 * hides the other three.
	 */
	private void showContentLayout(){
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingLayout(){
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);;
	}
	
	private void showErrorLayout(){
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void showNoDataLayout(){
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}		
	
	private void httpGetList(){
		// An empty refresh time is sent; page and lastId carry the paging position.
		GApp.instance().getWtHttpManager().getFavoriteShopList(this, "", page, PAGE_SIZE, lastId, REQUEST_GET_SHOP_LIST);
	}
		
	/**
	 * 消息已读
	 * */
	public void setMsgRead(){
		int mes_fav = UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
		// The request is sent only while the notice count is positive, so it has to run before the
		// count is reset.
		if (mes_fav>0) 
			GApp.instance().getWtHttpManager().setPushRead(this, "coll_shop", REQUEST_MSG_READ);				
	}
	
	/**
	 * 页面显示时，回调本方法，判断改页面是否有消息
	 * @param hidden boolean
	 * */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// onResume also calls this with false. A pending count triggers mark-read and a refresh.
		// Otherwise the list is reloaded only when the no-data layout is showing with an empty
		// adapter.
		if (!hidden && getActivity() != null)
		{			
			int mes_fav = UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
			if (mes_fav>0) {
				startNoticeRefesh();
			} else{
				if (adapter != null && noDataLayout.getVisibility() == View.VISIBLE ) {
					if(adapter.getList() == null || adapter.getCount() == 0){
						showLoadingLayout();
						listView.startRefreshing();

					}
				}
			}
		}

	}
	/**
	 * 处理消息提醒
	 * */
	public void startNoticeRefesh(){
		// setMsgRead reads the count, so it must come before the count is set to 0.
		setMsgRead();
		UserPrefManager.setPrefInt("pref.msg.notice.favor", 0);
		MsgNoticeManager.notifyStatusChange("pref.msg.notice.favor", "0");
		listView.startRefreshing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onHiddenChanged(false);
	}

	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (resultData != null && resultData.isSuccess()) {
			
			switch (token) {
			case REQUEST_GET_SHOP_LIST:

				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				ShopListParser paser = (ShopListParser) resultData.inflater();
				ArrayList<ShopBaseInfo> m = paser.favoriteShopInfo.shopList;
				if (m != null && m.size() > 0) {
						long mLastId = m.get(m.size() - 1).shopId; 
						// Accepts the first page, or a later page whose last id differs from
						// lastId. For example, 12 shops ending in id 88 set lastId to 88 and page
						// to 2 with load-more on. A later page of 5 is appended and turns
						// load-more off because 5 < 12.
						if (page == 1 || mLastId != lastId) {
							ArrayList<ShopBaseInfo> currentList = adapter.getList();
							if (currentList == null)
								currentList = new ArrayList<ShopBaseInfo>();
							if (page == 1){
								currentList.clear();
								// Only an accepted first page is cached. The raw data string is
								// stored so initData can rebuild the list through
								// ShopListParser.parser.
								if (FileUtil.isHasSdcard()) {
									CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
								}
							}
							
							lastId = mLastId;
							page++;
							currentList.addAll(m);
							adapter.refreshList(currentList);
							if (m.size() < PAGE_SIZE ){
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							
						}
					} else {
						// An empty first page shows no-data. An empty later page means the end of
						// the list.
						if (page == 1){
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						listView.setPullLoadEnable(false);
					}
				break;
				case REQUEST_MSG_READ:
					break;
			default:
				break;
			}
		} else if (token == REQUEST_GET_SHOP_LIST) {
			onListFailed();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		if (token == REQUEST_GET_SHOP_LIST) {
			onListFailed();
		}
	}	

	/**
	 * The error layout appears only when the adapter is empty, so a failed load-more keeps the
	 * loaded shops visible.
	 */
	private void onListFailed(){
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
		// Subtracting the header rows turns the list position into an adapter index. A null item
		// opens nothing.
		int i = position - listView.getHeaderViewsCount(); 
		ShopBaseInfo info = adapter.getItem(i);
		if(info != null)
			ShopDetailActivity.startThisActivity(getActivity(), info.shopId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			showLoadingLayout();
			listView.startRefreshing();
			break;

		default:
			break;
		}		
	}
}
