/*
 * Shows the user's score and a paged list of score transactions. Pull-to-refresh reloads the first
 * page, and load-more appends the next page, using the last item's log id as the cursor. Creation
 * wires up the views, requests the score summary and shows any score cached on external storage
 * until that reply arrives. Both network replies come back through onSuccessful and onNetError and
 * are told apart by the token passed with each request. The fields page and lastId are shared
 * between the refresh listener and the reply handler, so each request sets them before it is sent.
 */
package com.rennetor.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MUserInfo;
import com.rennetor.entity.WalletTradeItemInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.network.http.packet.WalletTradeListParser;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.adapter.WalletTradeListAdapter;
import com.rennetor.ui.scan.ReceiptDetailActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TradeListActivity extends BaseActivity implements UICallBack,AdapterView.OnItemClickListener,View.OnClickListener {
    private PullToRefreshListView listView;
    private WalletTradeListAdapter adapter = null;
    /**
     * Page of the request in flight: 1 means the reply replaces the list, and any larger value
     * means it is appended.
     */
    private int page = 1;
    /**
     * Log id of the last item of the most recently accepted page; it is sent with each list
     * request as the paging cursor and compared with the next page to spot repeats.
     */
    private String lastId = "";
    /**
     * Items asked for per request; a reply shorter than this turns load-more off, e.g. 7 items of
     * 12 means no further page exists.
     */
    private final int PAGE_SIZE = 12;

    /**
     * Tokens sent with each request and echoed back, so onSuccessful can tell a list reply from a
     * summary reply.
     */
    private static final int GET_WALLET_LIST_DATA = 0;
    private static final int GET_MY_RECIEPT_DATA = 33;
    private static final int REQUEST_MSG_READ = 1;

    /**
     * The raw summary reply is saved under this key and read back in initData on the next launch.
     */
    public static final String WALLET_SUMMARY_CACHE_KEY = "walletSummarydKey";

    private View noDataLayout;
    private View errorLayout;
    private View loadingLayout;
    private TextView scoreTv;
    private View scoreTitleTv;
    
    /**
     * 列表view顶部标题的布局，当列表滚动至此view为不可见时，悬浮显示一个相同的标題
     */
    private View headerTitleLayout;
    
    /**
     * 当列表滚动至此view为不可见时，悬浮显示一个相同的标題
     */
    private View floatLayout;
    
    private static final String cacheKey = "wallet.tradeList";
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wallet_trade_list);
        initView();
        initData();
    }

    private void initView() {
    	((ImageView)findViewById(R.id.scan)).setImageResource(R.drawable.icon_answer_index);
    	((ImageView)findViewById(R.id.scan)).setOnClickListener(this);
    	
        MobclickAgent.onEvent(this, "converttocash_0_uv");
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Must run before any show*Layout call, because those methods use the views it looks up.
        setListViewHeader();
        adapter = new WalletTradeListAdapter(this);
        listView.setAdapter(adapter);
        // Image loading pauses while the list scrolls or flings, and each scroll event is still
        // passed on to listViewOnScrollListener, which drives the floating title.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,listViewOnScrollListener));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh resets the cursor to "0" and the page to 1, so the reply replaces the
                // whole list.
                page = 1;
                lastId = "" + 0;
                getWalletListData();
            }

            @Override
            public void onLoadMore() {
                // The page is increased before the request so the reply is appended; lastId still
                // holds the previous page's last id as the cursor.
                page++;
                getWalletListData();
            }
        });
        
        floatLayout = findViewById(R.id.floatLayout);
        
        findViewById(R.id.backBtn).setOnClickListener(this);
        
        // The summary is also requested again in every onResume.
        getMyRecieptData();
        httpSetMsg();
    }

	/**
	 * Clears the stored count under "pref.my.sys.money" and broadcasts "0" for it, only when the
	 * count is positive, so opening this screen resets that notice.
	 */
	private void httpSetMsg() {
		int wallet = UserPrefManager.getPrefInt("pref.my.sys.money", 0);
		if (wallet > 0) {
			UserPrefManager.setPrefInt("pref.my.sys.money",0);
			MsgNoticeManager.notifyStatusChange("pref.my.sys.money", "0");
		}
	}

    /**
     * Starts the list's refreshing state, then shows the cached score when external storage is
     * present and the cache is not empty; the live summary reply overwrites it later.
     */
    private void initData() {
    	listView.startRefreshing();

    	if(FileUtil.isHasSdcard()) {
    		CacheFileUtil.getCache(WALLET_SUMMARY_CACHE_KEY, new CacheFileUtil.CacheListener() {

    			@Override
    			public void onGetCache(String data) {
    				if(!StringUtil.isEmptyString(data)) {
    					WalletSummayParser wsp = new WalletSummayParser();
    					wsp.parser(data);
    					
    					setWalletScoreData(wsp.score);
    				}
    			}
    		});
    	}
    }
    
    /**
     * scoreTv is null until setListViewHeader has run, so an early call is ignored.
     */
    public void setWalletScoreData(int score){
    	if (scoreTv != null) {
    		scoreTv.setText("" + score);
    	}
    }
    
    public static void startTradeListActivity(Context c) {
		Intent it = new Intent(c, TradeListActivity.class);
		// SINGLE_TOP reuses the instance instead of stacking a second one when this screen is
		// already on top.
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(it);
	}
    
    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public static void startTradeListActivityForBack(Context c, int requestCode) {
    	Intent it = new Intent(c, TradeListActivity.class);
		((Activity) c).startActivityForResult(it, requestCode);
    }
    
    private void getMyRecieptData() {
		GApp.instance().getWtHttpManager().getWalletSummay(this, GET_MY_RECIEPT_DATA);
	}

    @SuppressLint("InflateParams")
    private void setListViewHeader() {
    	scoreTv =  (TextView) findViewById(R.id.tv_wallet_core);
    	
    	// One view serves as both headerTitleLayout and scoreTitleTv, so the scroll listener and
    	// the layout switches act on the same title.
    	headerTitleLayout = scoreTitleTv = findViewById(R.id.tv_score_title);
         
    	 noDataLayout = findViewById(R.id.noDataLayout);
    	 errorLayout = findViewById(R.id.errorLayout);
    	 loadingLayout = findViewById(R.id.loadingLayout);
    	 findViewById(R.id.retryBtn).setOnClickListener(this);
    	 ((ImageView) findViewById(R.id.noDataImageView)).setBackgroundResource(R.drawable.icon_fail);
    	 ((TextView) noDataLayout.findViewById(R.id.noDataTextView)).setText("您现在暂无积分记录");
    	 
    	 ((TextView)findViewById(R.id.titleTextView)).setText("我的积分");
    }

    private void getWalletListData() {
    	// The reply comes back to onSuccessful or onNetError with token GET_WALLET_LIST_DATA.
    	GApp.instance().getWtHttpManager().getWalletTradeList(this, 1, PAGE_SIZE, lastId , GET_WALLET_LIST_DATA);
    }
    
    private void showContentLayout() {
    	listView.setVisibility(View.VISIBLE);
    	errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        
        scoreTitleTv.setVisibility(View.VISIBLE);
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
    
    /**
     * Unlike the error layout, the list stays visible here, and the score title is hidden.
     */
    private void showNoDataLayout() {
    	noDataLayout.setVisibility(View.VISIBLE);
    	errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        
        listView.setVisibility(View.VISIBLE);
        
        scoreTitleTv.setVisibility(View.GONE);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views count as list positions, so with one header a tap at position 3 maps to
		// adapter item 2.
		position -= listView.getHeaderViewsCount();
		WalletTradeItemInfo itemInfo = adapter.getItem(position);
		if (itemInfo != null) {
			// Type 2 opens the receipt detail, and type 4 opens the cash detail; any other type
			// does nothing.
			switch (itemInfo.type) {
			case 2:
				ReceiptDetailActivity.startThisActivity(this, itemInfo.relatedId, -1);
				break;
			case 4:
				CashInfoActivity.startCashInfoAcitivityForWallet(this, itemInfo.relatedId, "cashing");
				break;
			default:
				break;
			}
		}
	}
	
	public void startRefresh() {
		// Null before initView has run, so an early call is ignored.
		if (listView != null) {
			listView.startRefreshing();
		}
	}
	
	private long handlerTime = 0;

	@Override
	public void onResume() {
		super.onResume();
		// The list refreshes only when handlerTime is set and more than 10,000 ms have passed,
		// e.g. 12 s later it refreshes and 8 s later it does not; resetting it to 0 makes the
		// check run once per stamp.
		if (handlerTime != 0) {
			if (System.currentTimeMillis() - handlerTime > 10 * 1000) {
				listView.startRefreshing();
			}
			handlerTime = 0;
		}
		
		// Refetched on every resume so the score reflects changes made on other screens.
		getMyRecieptData();
		
		MobclickAgent.onEvent(this, "converttocash_0_pv");
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_WALLET_LIST_DATA:
			// Both indicators stop before the outcome is checked, so they never stay spinning
			// after a reply.
			listView.stopRefresh();
        	listView.stopLoadMore();
        	
            if (resultData != null && resultData.isSuccess()) {
                listView.setPullRefreshEnable(true);
                WalletTradeListParser parser = (WalletTradeListParser) resultData.inflater();
                if (parser != null) {
                    ArrayList<WalletTradeItemInfo> m = parser.walletList;
                    if (m != null && m.size() > 0) {
                    	synchronized (this) {
                    		showContentLayout();

                    		// a later page ending on the same id as before is a repeat and is ignored
                    		String mLastId = m.get(m.size() - 1).logid;
                    		// E.g. page 1 ends with log id "105", and load-more sends "105"; if
                    		// that reply also ends with "105", the list and cursor stay unchanged.
                    		if (page == 1 || mLastId == null || !mLastId.equals(lastId)) {
                    			lastId = mLastId;
                    			ArrayList<WalletTradeItemInfo> currentList = adapter.getList();
                    			// The adapter may not hold a list yet on the first reply.
                    			if (currentList == null) {
                    				currentList = new ArrayList<WalletTradeItemInfo>();
                    			}
                    			if (page == 1) {
                    				currentList.clear();
                    			}
                    			currentList.addAll(m);
                    			adapter.refreshList(currentList);
                    			listView.setPullRefreshEnable(true);
                    			// E.g. a full page of 12 keeps load-more on, while a page of 5
                    			// turns it off.
                    			if (m.size() < PAGE_SIZE) {
                    				listView.setPullLoadEnable(false);
                    			} else {
                    				listView.setPullLoadEnable(true);
                    			}
                    		} 
                    		// Returning here skips the empty-page handling below, even when the
                    		// page was dropped as a repeat.
                    		return;
                    	}
                    }
                    // A null or empty list on page 1 shows the no-data layout; on a later page it
                    // only shows a toast that the end was reached, and load-more is turned off in
                    // both cases.
                    if (page == 1) {
                        showNoDataLayout();
                    } else {
                        ToastUtil.showShort("已经到底了~");
                    }
                    listView.setPullLoadEnable(false);
                } else {
                	showErrorLayout();
                }
            } else {
            	showErrorLayout();
            }
            break;
		case GET_MY_RECIEPT_DATA:
			// A null reply gives a null parser, so the score and cache are left unchanged.
			WalletSummayParser wsp = resultData != null ? (WalletSummayParser) resultData.inflater() : null;
        	if (wsp != null) {
        		
        		if(FileUtil.isHasSdcard()) {
        			// Caches the raw reply string, which initData parses again on the next launch.
        			CacheFileUtil.saveCache(WALLET_SUMMARY_CACHE_KEY, resultData.getDataStr());
        		}
        		
				int score = wsp.score;
				MUserInfo u = GApp.instance().getUserInfo();
				// The new score is written back to the global user info and saved, so other
				// screens read the same value. With no stored user there is nothing to update.
				if (u != null) {
					u.valid_score = score;
					GApp.instance().saveUserInfo(u);
				}
				setWalletScoreData(score);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Every failure stops the refresh and load-more indicators. Only a list failure shows the
		// error layout, and a failed summary leaves the cached score.
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		
		switch (token) {
		case GET_WALLET_LIST_DATA:
			showErrorLayout();
			break;
		default:
			break;
		}
	}
	
	private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Past the sixth row the header title is far off screen, so the check is skipped and
			// floatLayout keeps its last visibility.
			if (firstVisibleItem > 5 || floatLayout == null || headerTitleLayout == null) {
				return;
			}
			int top = headerTitleLayout.getTop();
			// A top at or above 0 means the header title has reached the list's upper edge, so the
			// floating copy takes its place.
			if (top <= 0) {
				floatLayout.setVisibility(View.VISIBLE);
			} else {
				floatLayout.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.retryBtn:
			// The list is made visible first so its refresh indicator can be seen.
			showContentLayout();
			listView.startRefreshing();
			break;
		case R.id.scan:
			TradeRuleActivity.startActivity(this);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Opens the main screen with "system" before this screen finishes.
		MainActivity.startMainActivity(getApplicationContext(),"system");
		super.onBackPressed();
	}
}
