/*
 * Shows a paged list of goods with pull-to-refresh and load-more, plus an optional auto-scrolling
 * ad carousel used as a list header. At startup it shows the loading layout, fills the list from a
 * cached first page if one exists, and starts a refresh. Responses come back to onSuccessful or
 * onNetError, and the fields page and lastId carry the paging cursor between requests.
 * initAdLayout attaches or removes the carousel header, rebuilds its index dots and starts the
 * handler. After that, the handler and the page-change listener keep each other going, so the
 * carousel moves forward by one page at a time.
 */
package com.rennetor.ui.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.adapter.GoodsListAdapter;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @ClassName: GoodsFragment 
 * @Description: 商品页面 
 */
public class GoodsFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Token sent with each goods request and checked in the switch of onSuccessful.
	 */
	private static final int REQUEST_GET_GOODS_LIST = 1;
	/**
	 * A page shorter than this turns load-more off; a full page turns it back on.
	 */
	private static final int PAGE_SIZE = 12; //列表每页加载数量
	/**
	 * Key for the raw first-page response that is saved on success and read back at startup.
	 */
	private static final String cacheKey = "shopping.goodsList";

	private PullToRefreshListView listView;
	private View errorLayout;
	private View loadingLayout;
	private View noDataLayout;
	private ViewPager adViewPager;
	private LinearLayout indexLayout; // 轮播图片index容器
	private GoodsListAdapter adapter = null;
	private AdAdapter adAdapter;

	private ArrayList<GoodsBaseInfo> goodList = new ArrayList<GoodsBaseInfo>();
	/**
	 * Next page to request; refresh resets it to 1, and each non-empty page raises it by one.
	 */
	private int page = 1;
	/**
	 * Holds the goodsId of the last item of the newest non-empty page; it is sent with the next
	 * request and cleared on refresh.
	 */
	private long lastId; // 上次加载更多的最后id

	/**
	 * Each page change updates the dots and restarts the 3-second timer. A manual swipe therefore
	 * delays the next automatic move, and each automatic move schedules the one after it.
	 */
	private ViewPager.OnPageChangeListener adOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setIndexLayoutState(position);
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000L);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private View adView;
	/**
	 * Tracks whether adView is attached, so a second non-empty ad list does not add the header
	 * twice.
	 */
	private boolean isAddAdView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_main_goods, container, false);
		initView(rootView);

		initData();
		return rootView;
	}

	private void initView(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.goodlist);

		adapter = new GoodsListAdapter(getActivity(), this.goodList);

		listView.setAdapter(adapter);
		// Builds the carousel views only; they join the list as a header later, in initAdLayout.
		initHeader();

		// Refresh restarts paging from the first page, while load-more continues from the current
		// cursor.
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				lastId = 0;
				httpGetGoodsList();
			}

			@Override
			public void onLoadMore() {
				httpGetGoodsList();
			}
		});

		listView.setOnItemClickListener(this);
		
		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noDataLayout = v.findViewById(R.id.noDataLayout);
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private void initHeader() {
		adView = LayoutInflater.from(getActivity()).inflate(R.layout.view_top_ad, null);
		adViewPager = (ViewPager)adView.findViewById(R.id.viewPager);
		adAdapter = new AdAdapter();
		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(adOnPageChangeListener);
		indexLayout = (LinearLayout)adView.findViewById(R.id.indexLayout);

	}

	private void initData() {
		// The loading layout is set before the cache is read, so a cache hit can still switch to
		// the list.
		showLoadingLayout();
		
		// 加载缓存
		if (FileUtil.isHasSdcard()) {
			CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
				
				@Override
				public void onGetCache(String cache) {
					if(!StringUtil.isEmptyString(cache)){
						GoodsListParser paser = new GoodsListParser();
						paser.parser(cache);
						ArrayList<GoodsBaseInfo> list = paser.goodsList;
						if(list != null && list.size() > 0){
							adapter.refreshList(list);
							showContentLayout();
						}
					}
				}
			});
		}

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

	private void httpGetGoodsList(){
		// Passes this fragment as the callback along with page, PAGE_SIZE, lastId and the token.
		GApp.instance().getWtHttpManager().getGoodsList(this, page, PAGE_SIZE, lastId, REQUEST_GET_GOODS_LIST);
	}

	/**
	 * Moves the carousel forward one page and wraps to the first page past the end; with 3 ads,
	 * page 2 becomes 3, which is at least the count, so it goes to 0. When the fragment is
	 * detached, it drops pending ticks and stops.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(getActivity() == null){
				handler.removeMessages(0);
				return ;
			}

			int currentItem = adViewPager.getCurrentItem() + 1;
			if(currentItem >= adAdapter.getCount()){
				currentItem = 0;
			}
			adViewPager.setCurrentItem(currentItem, true);
		}
	};

	/**
	 * 初始化轮播图
	 * @param adList
	 */
	protected void initAdLayout(ArrayList<AdInfo> adList) {
		// Does nothing until the fragment is attached and its list exists.
		if(getActivity() == null || listView == null){
			return ;
		}

		int adCount = adList == null ? 0 : adList.size();
		// No ads removes the header. The first non-empty list adds it, removing the refresh header
		// first and setting it up again after addHeaderView.
		if(adCount == 0){
			listView.removeHeaderView(adView);
			isAddAdView = false;
		}else if(!isAddAdView){
			listView.removeHeaderRefreshView();
			listView.addHeaderView(adView);
			listView.initHeaderRefreshView();
			isAddAdView = true;
		}

		adAdapter.refreshList(adList);

		// 滚动index小点
		indexLayout.removeAllViews();

		if(adCount > 1){
			for(int i = 0; i < adCount; i++){
				ImageView imageView = new ImageView(getActivity());
				if(i == 0){
					imageView.setImageResource(R.drawable.discovery_scene_index_selected);
				}else{
					imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
				int minW = DensityUtil.dip2px(15f);
				imageView.setMinimumWidth(minW);
				indexLayout.addView(imageView);
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000L);
		}
	}

	/**
	 * 设置轮播下标的显示
	 * @param index
	 */
	private void setIndexLayoutState(int index){
		// An index with no matching dot, as with a single ad that has no dots, is ignored.
		if(indexLayout.getChildCount() > index){
			for(int i = 0; i < indexLayout.getChildCount(); i++){
				ImageView indexView = (ImageView)indexLayout.getChildAt(i);
				if(index == i){
					indexView.setImageResource(R.drawable.discovery_scene_index_selected);
				}else{
					indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
			}
		}
	}

	/**
	 * Pager adapter that creates one image view per ad, loading it with the ProgressImageView's
	 * own progress listener.
	 */
	private class AdAdapter extends PagerAdapter {
		ArrayList<AdInfo> adList = new ArrayList<AdInfo>();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AdInfo adInfo = adList.get(position);
			ProgressImageView imageView = new ProgressImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			ImageLoader.getInstance().displayImage(adInfo.adImgUrl, imageView, null, null, imageView.getImageProgressListener());

			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			return imageView;
		}

		@Override
		public int getCount() {
			// A null list, as refreshList may store, counts as zero pages.
			return adList == null ? 0 : adList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is removed from the container only when there is more than one ad.
			if(getCount() > 1){
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Replaces the list reference and tells the pager to rebuild its pages.
		 */
		public void refreshList(ArrayList<AdInfo> list) {
			adList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position includes the ad header and refresh header, so the header count is
		// subtracted to get the adapter index.
		int i = position - listView.getHeaderViewsCount();
		GoodsBaseInfo o = adapter.getItem(i);

		if(null != o){
			GoodsDetailActivity.startThisActivity(getActivity(), o.goodsId);
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {

		// A null or unsuccessful result takes the same path as a network failure.
		if (resultData != null && resultData.isSuccess()){
			switch (token) {
			case REQUEST_GET_GOODS_LIST:
				showContentLayout();

				listView.stopRefresh();
				listView.stopLoadMore();

				GoodsListParser goodsP = (GoodsListParser)resultData.inflater();
				ArrayList<GoodsBaseInfo> list = goodsP.goodsList;
				if (list != null && list.size() > 0) {
					// For example, 5 goods is fewer than 12, so load-more is switched off here; a
					// full page of 12 switches it on again further down.
					if(list.size() < GoodsFragment.PAGE_SIZE){
						listView.setPullLoadEnable(false);
					}
					// listView 刷新数据
					ArrayList<GoodsBaseInfo> currentList = adapter.getList();
					if (currentList == null) {
						currentList = new ArrayList<GoodsBaseInfo>();
					}
					// The first page replaces the shown items, including any loaded from the
					// cache, and becomes the new cached copy.
					if (page == 1) {
						currentList.clear();
						if (FileUtil.isHasSdcard()) {
							CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
						}
					}
					// The last item's goodsId becomes the cursor for the next load-more.
					lastId= list.get(list.size()-1).goodsId;
					page++;
					currentList.addAll(list);
					adapter.refreshList(currentList);

					if(list.size() >= GoodsFragment.PAGE_SIZE){
						listView.setPullLoadEnable(true);
					}
				} else {
					// An empty first page shows the no-data layout; an empty later page only shows
					// the "end reached" toast.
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
			onLoadFailed();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		onLoadFailed();
	}

	/**
	 * Ends both refresh and load-more indicators. The error layout appears only when the adapter
	 * has no goods; otherwise the layout is left as it is.
	 */
	private void onLoadFailed() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (adapter.getCount() == 0) {
			showErrorLayout();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			// Retry shows the loading layout and starts the list refreshing again.
			showLoadingLayout();
			listView.startRefreshing();
			break;
		}
	}
}
