/*
 * Shows the shops the user follows in a pull-to-refresh list, fetched a page at a time and tracked
 * by page number and the id of the last shop received. Requests go through the app's HTTP manager
 * with a token, and every result returns through onSuccessful or onNetError, which switch on that
 * token. When the first page of followed shops is empty, the recommended-shop list is requested
 * and shown in its place. Each successful list response shows a notice banner that a Timer hides
 * after 5 seconds through the handler. On resume, a positive favourite notice count in preferences
 * marks the notices read, clears the count and refreshes the list.
 */
package com.rennetor.ui.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.FavoriteShopInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopListParser;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.ShopListAdapter2;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FavoriteShopActivity extends NetActivity implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Tokens sent with each request and echoed back to the callbacks, which use them to tell apart
	 * the followed list, the mark-read call and the recommended list.
	 */
	private static final int REQUEST_GET_SHOP_LIST = 1;
	private static final int REQUEST_MSG_READ = 2;
	private static final int REQUEST_RECOMMEND_SHOP_LIST= 3;
	
	private static final String cacheKey = "favorite.shopList";
	private static final String cacheKey_lastLookPostion = "favorite.shopList.lastLookPostion";
	
	
	/**
	 * Sent as the page size and also used as the load-more limit: a page with fewer than 12 shops
	 * turns off pulling for more.
	 */
	private static final int PAGE_SIZE = 12; 
	
	private PullToRefreshListView listView;
	private ShopListAdapter2 adapter = null;
	private ArrayList<ShopBaseInfo> shops = new ArrayList<ShopBaseInfo>();
	/**
	 * Page number of the next request, starting at 1. Pull-to-refresh resets it to 1, and it is
	 * increased only when a page is accepted.
	 */
	private int page = 1;
	/**
	 * Id of the last shop on the last accepted page. It is sent with the next request and used to
	 * drop a page that arrives twice.
	 */
	private long lastId;
	/**
	 * Reloaded from preferences before each list request. The preference is written from each
	 * response's server_time, so every request carries the server time of the previous response.
	 */
	private String refresh_time = "1970";
	
	private View errorLayout,loadingLayout,noDataLayout;	 
	
	private LinearLayout ll_favorite_shop;
	
	private TextView noticeTV;
	protected static final int HIDE_NOTICETV = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_favorite);
		initView();
		initData();
	}
	/**
	 * Timer tasks run on a background thread, so they post HIDE_NOTICETV here instead of touching
	 * noticeTV directly. This handler is created with the activity and so runs on its thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_NOTICETV:
				noticeTV.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	
	
	private void initView(){
		setTitleView("我的关注", null);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new ShopListAdapter2(this, shops);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page and lastId before the request makes the next response replace the
				// list instead of being appended to it.
				page = 1;
				lastId = 0;
				httpGetList();		
			}
			
			@Override
			public void onLoadMore() {
				httpGetList();
			}
		});
		// PauseOnScrollListener pauses image loading while the list scrolls or flings and passes
		// scroll events on to the inner listener.
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			
			private int  lastFirstVisibleItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only changes of position count here. Scrolling down onto first visible item 2
				// shows the button, and scrolling up onto item 1 hides it. For example, going from
				// 1 to 2 shows it, while going from 3 to 2 leaves it as it is.
				if (firstVisibleItem>lastFirstVisibleItem && firstVisibleItem==2) {
					// 显示控件
					findViewById(R.id.gotoSearchBtn).setVisibility(View.VISIBLE);
				}else if (firstVisibleItem<lastFirstVisibleItem && firstVisibleItem==1) {
					//隐藏控件
					findViewById(R.id.gotoSearchBtn).setVisibility(View.GONE);
					
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}));
		
		listView.setOnItemClickListener(this);
		
		errorLayout = findViewById(R.id.errorLayout);
		loadingLayout = findViewById(R.id.loadingLayout);
		noDataLayout = findViewById(R.id.noDataLayout);
		ll_favorite_shop=(LinearLayout)findViewById(R.id.ll_favorite_shop);
		noticeTV=(TextView) findViewById(R.id.noticeTV);
		
		findViewById(R.id.retryBtn).setOnClickListener(this);
		findViewById(R.id.gotoSearchBtn).setOnClickListener(this);
	}

	private void initData(){
		showLoadingLayout();
		listView.startRefreshing();
	}
	
	
	
	public void scrollToTop() {  
		listView.setSelection(0);  
    }
	
	private void httpGetList(){
		refresh_time = UserPrefManager.getPrefString("refresh_time", "1970");
		GApp.instance().getWtHttpManager().getFavoriteShopList(this, refresh_time, page, PAGE_SIZE, lastId, REQUEST_GET_SHOP_LIST);
	}	
	
	/**
	 * Called only when the first page of followed shops comes back empty. Its response is handled
	 * under REQUEST_RECOMMEND_SHOP_LIST.
	 */
	private void httpGetList2(){
		GApp.instance().getWtHttpManager().getRecommendShopList(this,  lastId, REQUEST_RECOMMEND_SHOP_LIST);
	}	
	
	/**
	 * 消息已读
	 * */
	public void setMsgRead(){
		// The mark-read request is sent only while the stored count is positive, so it has to run
		// before anything resets that count.
		int mes_fav = UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
		if (mes_fav>0) {
			GApp.instance().getWtHttpManager().setPushRead(this, "coll_shop", REQUEST_MSG_READ);
		}
			
	}
	
	/**
	 * 页面显示时，回调本方法，判断改页面是否有消息
	 * @param hidden boolean
	 * */
	public void onHiddenChanged(boolean hidden) {
		// onResume also calls this with false. A pending notice count forces a mark-read and a
		// refresh. Otherwise the list is reloaded only when the no-data layout is showing and the
		// adapter is empty, so returning to a filled list does not fetch it again.
		if (!hidden && getApplicationContext() != null ) {
			int mes_fav = UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
			if (mes_fav>0) {
				startNoticeRefesh();
			} else {
				if (adapter != null && noDataLayout.getVisibility() == View.VISIBLE ) {
					if (adapter.getList() == null || adapter.getCount() == 0 ) {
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
	private void startNoticeRefesh(){
		// Order matters here: setMsgRead reads the count, so it must run before the count is set
		// to 0. notifyStatusChange then reports the cleared count.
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
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// A null or unsuccessful list result stops the refresh indicators like a network error.
		if (resultData != null && resultData.isSuccess()) {

			switch (token) {
			case REQUEST_GET_SHOP_LIST:
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				ShopListParser paser = (ShopListParser) resultData.inflater();
				FavoriteShopInfo  favoriteShopInfo=paser.favoriteShopInfo;
				ArrayList<ShopBaseInfo> m = favoriteShopInfo.shopList;
				UserPrefManager.setPrefString("refresh_time", favoriteShopInfo.server_time);
				// A non-zero update count is shown and stored. Otherwise a no-updates message is
				// shown, and any pending favourite notice count is cleared and reported as 0.
				if(favoriteShopInfo.update_count!=0){
					noticeTV.setBackgroundResource(R.color.color_66f56050);
					noticeTV.setVisibility(View.VISIBLE);
					noticeTV.setText(favoriteShopInfo.update_count+"条动态更新");
					UserPrefManager.setPrefLong("update_count",favoriteShopInfo.update_count);
					final Timer timer=new Timer();
					TimerTask timerTask=new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(HIDE_NOTICETV);
							// Cancelling from inside the task ends this one-shot timer after the
							// hide message has been posted.
							timer.cancel();
						}
					};
					timer.schedule(timerTask, 5000);
				}else{
					noticeTV.setBackgroundResource(R.color.color_330dbdbb);
					noticeTV.setVisibility(View.VISIBLE);
					noticeTV.setText("暂无动态更新");
					int mes_fav =UserPrefManager.getPrefInt("pref.msg.notice.favor", 0);
					if(mes_fav>0){
						UserPrefManager.setPrefInt("pref.msg.notice.favor", 0);
						MsgNoticeManager.notifyStatusChange("pref.msg.notice.favor", "0");
					}
					UserPrefManager.setPrefLong("update_count",0);
					final Timer timer=new Timer();
					TimerTask timerTask=new TimerTask() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(HIDE_NOTICETV);
							timer.cancel();
						}
					};
					timer.schedule(timerTask, 5000);
					
				}
				if (m != null && m.size() > 0) {
						long mLastId = m.get(m.size() - 1).shopId; 
						// A page is accepted when it is the first page or when its last shop id
						// differs from lastId, so a repeated load-more page is ignored. Example:
						// page 1 returns 12 shops ending in id 88, which sets lastId to 88 and
						// page to 2 and keeps load-more on. Page 2 then returns 5 shops ending in
						// id 40; they are appended, and load-more is turned off because 5 < 12.
						if (page == 1 || mLastId != lastId) {
							ArrayList<ShopBaseInfo> currentList = adapter.getList();
							if (currentList == null)
								currentList = new ArrayList<ShopBaseInfo>();
							// Dropping the old items on page 1 makes a refresh replace the list
							// rather than add to it.
							if (page == 1){
								currentList.clear();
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
						// An empty first page means nothing is followed yet, so the banner text
						// changes and the recommended list is requested instead of showing
						// no-data. An empty later page means the end of the list has been reached.
						if (page == 1){
							noticeTV.setBackgroundResource(R.color.color_330dbdbb);
							noticeTV.setText("您还没有关注品牌，先看看品牌推荐吧");
							httpGetList2();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						listView.setPullLoadEnable(false);
					}
				break;
			case REQUEST_MSG_READ:

				break;
			// Uses the same paging rules as the followed list, except that an empty first page
			// shows the no-data layout.
			case REQUEST_RECOMMEND_SHOP_LIST:
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				ShopListParser paser1 = (ShopListParser) resultData.inflater();
				FavoriteShopInfo  favoriteShopInfo1=paser1.favoriteShopInfo;
				ArrayList<ShopBaseInfo> m1 = favoriteShopInfo1.shopList;
				UserPrefManager.setPrefString("refresh_time", favoriteShopInfo1.server_time);
				if (m1 != null && m1.size() > 0) {
						long mLastId = m1.get(m1.size() - 1).shopId; 
						if (page == 1 || mLastId != lastId) {
							ArrayList<ShopBaseInfo> currentList = adapter.getList();
							if (currentList == null)
								currentList = new ArrayList<ShopBaseInfo>();
							if (page == 1){
								currentList.clear();
							}
							lastId = mLastId;
							page++;
							currentList.addAll(m1);
							adapter.refreshList(currentList);
							if (m1.size() < PAGE_SIZE ){
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							
						}
					} else {
						if (page == 1){
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						listView.setPullLoadEnable(false);
					}
				break;
			default:
				showNoDataLayout();
				break;
			}
		} else if (token == REQUEST_GET_SHOP_LIST || token == REQUEST_RECOMMEND_SHOP_LIST) {
			onListFailed();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		if (token == REQUEST_GET_SHOP_LIST || token == REQUEST_RECOMMEND_SHOP_LIST) {
			onListFailed();
		}
	}	

	/**
	 * Both indicators stop. The error layout replaces the list only when nothing is loaded, so a
	 * failed load-more keeps the shops already on screen.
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
		// List positions include header rows, so subtracting the header count gives the adapter
		// index. Nothing is opened when getItem returns null for that index.
		int i = position - listView.getHeaderViewsCount(); 
		ShopBaseInfo info = adapter.getItem(i);
		if(info != null)
			ShopDetailActivity.startThisActivity(this, info.shopId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			showLoadingLayout();
			listView.startRefreshing();
			break;

		// This button scrolls back to the first row and then hides itself.
		case R.id.gotoSearchBtn:
			scrollToTop();
			findViewById(R.id.gotoSearchBtn).setVisibility(View.GONE);
		break;
		
		default:
			break;

		}		
	}
	
	@Override
	public void onRetryClick() {
		
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 * Code is the request code given to startActivityForResult.
	 */
	public static void  startFavoriteShopActivity(Context context,int Code){
		Intent intent = new Intent(context, FavoriteShopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity)context).startActivityForResult(intent, Code);
	}
	
	public static void  startFavoriteShopActivity(Context context){
		Intent intent = new Intent(context, FavoriteShopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity)context).startActivity(intent);
	}
	
}
