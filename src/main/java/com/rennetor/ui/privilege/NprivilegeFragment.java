/*
 * Shows a pull-to-refresh list of privilege shops under a header that holds an auto-advancing ad
 * carousel and a row of five category tabs. A second tab row floats over the list once the header
 * row scrolls away. Each refresh requests the ads and the current tab's shops through UICallBack.
 * Replies arrive in onSuccessful or onNetError, matched by token, and are parsed into one of five
 * per-tab lists and saved as per-user cache, which getCache reads back at start. Tagtype holds 100
 * plus the tab index and decides which list the adapter shows and which replies may change the
 * layouts.
 */
package com.rennetor.ui.privilege;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.PrivilegeShopInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdMainParser;
import com.rennetor.network.http.packet.PrivilegeShopsParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.SearchPrivilegeActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.view.AdViewManager;
import com.rennetor.ui.view.AdViewManager.TimerListener;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.indexlistview.SideBar;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.CacheFileUtil.CacheListener;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.TimeUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 优惠
 */
public class NprivilegeFragment extends BaseFragment implements UICallBack, OnClickListener {
    /**
     * Tokens sent with each request and echoed back to onSuccessful and onNetError so replies can
     * be told apart: 800 for the ads, and 804 to 808 for the five tabs in order from hots to alls.
     */
    public static final int REQUEST_GET_AD = 800;
    public static final int REQUEST_GET_HOTS_LIST = 804;
    public static final int REQUEST_GET_ONES_LIST = 805;
    public static final int REQUEST_GET_FIFTYS_LIST = 806;
    public static final int REQUEST_GET_HANDRED_LIST = 807;
    public static final int REQUEST_GET_ALLS_LIST = 808;

    /**
     * Header sub-views. weight1Layout wraps the carousel and is hidden when there are no ads.
     * indexLayout holds one dot per ad. The loading, no-data and error layouts are switched by the
     * show*Layout methods while the list itself stays visible.
     */
    View weight1Layout;// 广告
    ViewPager adViewPager;
    Weight1Adapter adAdapter;
    LinearLayout indexLayout;
    View loadingLayout;
    View noDataLayout;
    View errorLayout;
    
    /**
     * Per-user cache keys for raw response strings: one for the ad reply and one per tab.
     * onSuccessful writes them after a successful reply and getCache reads them back.
     */
    private String cacheKey = "main.privilege.list";
    private String hotcaCheKey = "main.privilege.list.hot";
    private String onecaCheKey = "main.privilege.list.one";
    private String fiftycaCheKey = "main.privilege.list.fifty";
    private String handredcaCheKey = "main.privilege.list.handred";
    private String allcaCheKey = "main.privilege.list.all";
    
    /**
     * Tab buttons and divider lines inside the list header. The fields ending in 1 below are the
     * matching controls of the floating tab row, and switchBtn keeps both rows in the same state.
     */
    TextView hotBtn;
    TextView oneBtn;
    TextView fiftyBt;
    TextView handredBtn;
    TextView allBtn;
    View line1hot;
    View line1one;
    View line1fifty;
    View line1oneh;
    
    /**
     * Floating-row twins of the header tabs. In onClick both ids of a pair lead to the same
     * switchBtn index.
     */
    TextView hotBtn1;
    TextView oneBtn1;
    TextView fiftyBt1;
    TextView handredBtn1;
    TextView allBtn1;
    View linehot;
    View lineone;
    View linefifty;
    View lineoneh;
    
    /**
     * bannertipTv is shown when the ad reply is unsuccessful and hidden when it succeeds.
     */
    TextView bannertipTv;
    PullToRefreshListView lv;
    PrivileAdapter adapter;
    
    /**
     * indexListViewDialog is handed to the sidebar through setTextView. The sidebar jumps the list
     * to the first shop for a touched letter and is only made visible on the all tab (Tagtype
     * 104).
     */
    TextView indexListViewDialog;  
    SideBar indexListViewSidebar;  
    
    //顶部上拉悬浮
    View tabView,TabLayout;
    /**
     * Offset of the header tab row from the top of the list: the first child's top plus
     * TabLayout's top. It is remeasured only while the header is among the first two visible
     * items. Zero or less means the row has scrolled off, so tabView should show.
     */
    int srcheight = 0;
    
    //切換變量標示
    private int Tagtype = 100;
    
    //数据
    ArrayList<PrivilegeShopInfo> hots;
    /**
     * Per-tab shop lists indexed 0 to 4 as hots (declared just above), ones, fiftys, handreds and
     * alls. Every path here leaves each list either null or non-empty: parserData nulls it on an
     * empty reply, and the cache callbacks only assign non-empty lists. So null means nothing to
     * show, and onNetError relies on that to choose between the error and content layouts.
     */
    ArrayList<PrivilegeShopInfo> ones;
    ArrayList<PrivilegeShopInfo> fiftys;
    ArrayList<PrivilegeShopInfo> handreds;
    ArrayList<PrivilegeShopInfo> alls;
    
    /**
     * Server clock from the last ad reply, live or cached. Carousel pages use it to compute the
     * first countdown value.
     */
    long serverTime = 0;
    
    /**
     * Auto-advance for the ad carousel: each message 0 moves one page forward and wraps to the
     * first page. For example, with three ads and page 2 showing, index 3 is not below getCount 3,
     * so the pager goes to page 0. The next message is posted by onPageSelected, which
     * setCurrentItem triggers, so the loop continues until onDestroyView removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = adViewPager.getCurrentItem()+1;
            if (index >= adAdapter.getCount()) {
                index = 0;
            }
            adViewPager.setCurrentItem(index, true);
        }
    };
    
    /**
     * Inflates the fragment layout and wires it in initView, which also loads cache and starts the
     * first refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_privilege, container, false);
        initView(root);
        return root;
    }
    
    /**
     * Binds the fragment-level views, builds the list header, then loads cached data and starts a
     * refresh. Order matters: lv, the floating-row buttons and lines, and the sidebar must be
     * bound before initHeader. initHeader adds its header to lv, and its switchBtn(0) touches both
     * tab rows and the sidebar.
     */
    private void initView(View vs) {
    	indexListViewDialog = (TextView) vs.findViewById(R.id.indexListViewDialog);
    	indexListViewSidebar = (SideBar) vs.findViewById(R.id.indexListViewSidebar);
    	indexListViewSidebar.setTextView(indexListViewDialog);
		//设置右侧[A-Z]快速导航栏触摸监听  
    	indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(String s) {  
                //该字母首次出现的位置  
               int position = adapter.getPositionForSection(s.charAt(0));  
               if(position != -1 && lv != null){
                   lv.setSelection(position+1);
               }
            }  
        });
    	
    	// The search button is shown and opens SearchPrivilegeActivity through onClick. The scan
    	// button in the same bar is hidden.
    	vs.findViewById(R.id.bt_index_search).setVisibility(View.VISIBLE);
        vs.findViewById(R.id.bt_index_search).setOnClickListener(this);
        
        tabView = vs.findViewById(R.id.layout_tab2);
        vs.findViewById(R.id.bt_index_scan).setVisibility(View.GONE);
        
        // Unlike the header's error and no-data texts, retryBtn also switches to the loading
        // layout before refreshing (see onClick).
        vs.findViewById(R.id.retryBtn).setOnClickListener(this);
        lv = (PullToRefreshListView) vs.findViewById(R.id.list_new_privilege);
        
        hotBtn1 = (TextView) vs.findViewById(R.id.tv_bt_hot1);
        hotBtn1.setOnClickListener(this);
        linehot = vs.findViewById(R.id.line_hot);
        
        oneBtn1 = (TextView) vs.findViewById(R.id.tv_bt_one1);
        oneBtn1.setOnClickListener(this);
        lineone = vs.findViewById(R.id.line_one);
        
        fiftyBt1 = (TextView) vs.findViewById(R.id.tv_bt_fifty1);
        fiftyBt1.setOnClickListener(this);
        linefifty = vs.findViewById(R.id.line_fifty);
        
        handredBtn1 = (TextView) vs.findViewById(R.id.tv_bt_handred1);
        handredBtn1.setOnClickListener(this);
        lineoneh= vs.findViewById(R.id.line_oneh);
        
        allBtn1 = (TextView) vs.findViewById(R.id.tv_bt_all1);
        allBtn1.setOnClickListener(this);
        
        // initHeader runs before the adapter exists. Its switchBtn(0) reaches getShops, which only
        // touches the adapter when hots already has items. hots is still null here, so the call
        // only sends the first shop request.
        initHeader();
        adapter = new PrivileAdapter();
        lv.setAdapter(adapter);
        
        // Cached data is read before the refresh starts, so saved shops and ads can fill the
        // screen while requests are pending. Each cache callback skips a list that already holds
        // data.
        getCache();
        // Pull-to-refresh reloads both the ads and the current tab's shops. onLoadMore does
        // nothing, so the list has no paging.
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                getAdData();
                getShops();
            }
            
            @Override
            public void onLoadMore() {
            }
        });
        // Decides whether the floating tab row shows. While the header is among the first two
        // visible items, srcheight is remeasured. For example, with the header's top at -200 and
        // TabLayout at 150 inside it, srcheight is -50: the header's own tab row is above the list
        // top, so tabView appears. Once the header scrolls out, srcheight keeps its last value,
        // and a firstVisibleItem of 3 or more keeps tabView showing. The sidebar follows tabView
        // only on the all tab.
        lv.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	 //吸顶标签再此处理修改
            	 int mytop = TabLayout.getTop();  
                 View c = view.getChildAt(0);  
                 int top = c.getTop();
                 if(firstVisibleItem <= 1 ){
                	 srcheight = top+mytop;            	 
                 }
                 if(srcheight<=0){
                	 tabView.setVisibility(View.VISIBLE);
                     if(Tagtype == 104){
                         indexListViewSidebar.setVisibility(View.VISIBLE);
                     }
                 }else{
                     if(tabView != null){
                         if(firstVisibleItem >= 3){
                             tabView.setVisibility(View.VISIBLE);
                             if(Tagtype == 104){
                                 indexListViewSidebar.setVisibility(View.VISIBLE);
                             }
                         }else{
                             tabView.setVisibility(View.GONE);
                             if(Tagtype == 104){
                                 indexListViewSidebar.setVisibility(View.GONE);
                             }
                         }
                     }                	 
                 }
            }
        });
        // onSuccessful and onNetError call stopRefresh to end this refreshing state when replies
        // come back.
        lv.startRefreshing();
    }
    
    /**
     * Inflates the header holding the ad pager, the in-list tab row and the status layouts, and
     * adds it to lv, so all of these scroll with the list. The pager height is 0.625 of the screen
     * width; on a 1080-pixel-wide screen that is 675 pixels.
     */
    private void initHeader() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_privilege_header, null);
        weight1Layout = view.findViewById(R.id.weight1Layout);
        adViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        adAdapter = new Weight1Adapter();
        adViewPager.setAdapter(adAdapter);
        // Page changes move the dot indicator and reschedule auto-advance; see
        // adOnPageChangeListener.
        adViewPager.setOnPageChangeListener(adOnPageChangeListener);
        indexLayout = (LinearLayout) view.findViewById(R.id.indexLayout);
        
        TabLayout = view.findViewById(R.id.layout_tab);
        
        // 广告
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (Global.screenWidth * 0.625));
        adViewPager.setLayoutParams(lp);
        bannertipTv = (TextView)view.findViewById(R.id.tv_privige);
        
        errorLayout = view.findViewById(R.id.errorLayout);
        view.findViewById(R.id.errorTextView).setOnClickListener(this);
        view.findViewById(R.id.noDataTextView).setOnClickListener(this);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        noDataLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        lv.addHeaderView(view);
        
        // 分类按钮
        hotBtn = (TextView) view.findViewById(R.id.tv_bt_hot);
        hotBtn.setOnClickListener(this);
        line1hot = view.findViewById(R.id.line_1hot);
        oneBtn = (TextView) view.findViewById(R.id.tv_bt_one);
        oneBtn.setOnClickListener(this);
        line1one = view.findViewById(R.id.line_1one);
        fiftyBt = (TextView) view.findViewById(R.id.tv_bt_fifty);
        fiftyBt.setOnClickListener(this);
        line1fifty = view.findViewById(R.id.line_1fifty);
        handredBtn = (TextView) view.findViewById(R.id.tv_bt_handred);
        handredBtn.setOnClickListener(this);
        line1oneh = view.findViewById( R.id.line_1oneh);
        allBtn = (TextView) view.findViewById(R.id.tv_bt_all);
        allBtn.setOnClickListener(this);
        
        // Selects the hots tab (Tagtype 100) on both rows and sends the fragment's first shop
        // request.
        switchBtn(0); 
    }
    
    /**
     * Requests the ad list; the reply returns to onSuccessful or onNetError under REQUEST_GET_AD.
     * The current time is stored under pref.ad_index each call, and getShops does the same.
     */
    private void getAdData() {
    	PrefManager.setPrefLong("pref.ad_index", System.currentTimeMillis());
        GApp.instance().getWtHttpManager().getPrivilegeAd(this, REQUEST_GET_AD);
    }
    
    /**
     * Shows the current tab's in-memory list at once when it has items, then always asks the
     * server for that tab. Tagtype is passed as the category, and the tab's own token routes the
     * reply back to the right list even if the user switches tabs meanwhile. A Tagtype outside 100
     * to 104 sends nothing.
     */
    private void getShops() {
    	PrefManager.setPrefLong("pref.ad_index", System.currentTimeMillis());
        switch (Tagtype) {
		case 100:
			if(hots != null && hots.size() > 0){
				adapter.refreshList(hots);
			}
			GApp.instance().getWtHttpManager().getPrivilegeShopList(this, Tagtype, REQUEST_GET_HOTS_LIST);
			break;
		case 101:
			if(ones != null && ones.size() > 0){
				adapter.refreshList(ones);
			}
			GApp.instance().getWtHttpManager().getPrivilegeShopList(this, Tagtype, REQUEST_GET_ONES_LIST);
			break;
		case 102:
			if(fiftys != null && fiftys.size() > 0){
				adapter.refreshList(fiftys);
			}
			GApp.instance().getWtHttpManager().getPrivilegeShopList(this, Tagtype, REQUEST_GET_FIFTYS_LIST);
			break;
		case 103:
			if(handreds != null && handreds.size() > 0){
				adapter.refreshList(handreds);
			}
			GApp.instance().getWtHttpManager().getPrivilegeShopList(this, Tagtype, REQUEST_GET_HANDRED_LIST);
			break;
		case 104:
			if(alls != null && alls.size() > 0){
				adapter.refreshList(alls);
			}
			GApp.instance().getWtHttpManager().getPrivilegeShopList(this, Tagtype, REQUEST_GET_ALLS_LIST);
			break;

		default:
			break;
		}
    }
    
    
    /**
     * Maps a tab index to Tagtype by adding 100 (tab 2 becomes 102) and logs an analytics event
     * named after the index, then fetches that tab. Any other index falls back to 101 without an
     * event. Every tab switch sends a request, even when the tab's list is already in memory.
     */
    private void showList(int i) {
    	switch (i) {
		case 0:
			Tagtype = 100;
		    MobclickAgent.onEvent(getActivity(), "privilege_5_item_0");
			break;
		case 1:
			Tagtype = 101;
			MobclickAgent.onEvent(getActivity(), "privilege_5_item_1");
			break;
		case 2:
			Tagtype = 102;
			MobclickAgent.onEvent(getActivity(), "privilege_5_item_2");
			break;
		case 3:
			Tagtype = 103;
			MobclickAgent.onEvent(getActivity(), "privilege_5_item_3");
			break;
		case 4:
			Tagtype = 104;
			MobclickAgent.onEvent(getActivity(), "privilege_5_item_4");
			break;
		default:
			Tagtype = 101;
			break;
		}
        getShops();
    }
    
    /**
     * Handles every reply that reached the server, ending the refresh first. A null or
     * unsuccessful ResultData counts as no data. For the ads it shows bannertipTv; for a list it
     * shows the no-data layout only when that list's tab is current. Successful list replies are
     * parsed and cached whatever tab is shown, so a late reply for another tab still updates that
     * tab's list.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        lv.stopRefresh();
        switch (token) {
        case REQUEST_GET_AD:
            if(resultData != null && resultData.isSuccess()) {
                showContentLayout();
                AdMainParser adMainParser = (AdMainParser) resultData.inflater();
                // serverTime is set before setAdList because the pages built for the new ads read
                // it for their countdowns.
                serverTime = adMainParser.server_time;
                bannertipTv.setVisibility(View.GONE);
                setAdList(adMainParser.weight1List);
                // The raw reply string is cached so getCache can rebuild the carousel on the next
                // start.
                CacheFileUtil.saveCacheByUser(cacheKey, resultData.getDataStr());
            } else {
            	bannertipTv.setVisibility(View.VISIBLE);
            }
            break;
        case REQUEST_GET_HOTS_LIST:
            if(resultData != null && resultData.isSuccess()) {
                parserData(resultData, 0);
                CacheFileUtil.saveCacheByUser(hotcaCheKey, resultData.getDataStr());
            } else {
                if(Tagtype == 100) showNoDataLayout();
            }
            break;
        case REQUEST_GET_ONES_LIST:
            if(resultData != null && resultData.isSuccess()) {
                parserData(resultData, 1);
                CacheFileUtil.saveCacheByUser(onecaCheKey, resultData.getDataStr());
            } else {
                if(Tagtype == 101) showNoDataLayout();
            }
            break;
        case REQUEST_GET_FIFTYS_LIST:
            if(resultData != null && resultData.isSuccess()) {
                parserData(resultData, 2);
                CacheFileUtil.saveCacheByUser(fiftycaCheKey, resultData.getDataStr());
            } else {
                if(Tagtype == 102) showNoDataLayout();
            }
            break;
        case REQUEST_GET_HANDRED_LIST:
            if(resultData != null && resultData.isSuccess()) {
                parserData(resultData, 3);
                CacheFileUtil.saveCacheByUser(handredcaCheKey, resultData.getDataStr());
            } else {
                if(Tagtype == 103) showNoDataLayout();
            }
            break;
        case REQUEST_GET_ALLS_LIST:
            if(resultData != null && resultData.isSuccess()) {
                parserData(resultData, 4);
                CacheFileUtil.saveCacheByUser(allcaCheKey, resultData.getDataStr());
            } else {
                if(Tagtype == 104) showNoDataLayout();
            }
            break;
        default:
        	break;
        }
    }
    
    /**
     * On a transport failure, the ad request only shows a short toast. A list failure matters only
     * when its token belongs to the current tab. If that tab has no saved list (null, including
     * after an empty reply nulled it), the error layout and a toast appear. Otherwise the content
     * layout stays, with the list getShops already put on screen. Failures for other tabs are
     * ignored.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        if(lv != null){
            lv.stopRefresh();
        }
        if(token == REQUEST_GET_AD){
        	ToastUtil.showShort("网络故障，请重试");
        }
        switch (Tagtype) {
		case 100:
            if(token == REQUEST_GET_HOTS_LIST){
                if(hots == null){
                    showErrorLayout();
                    ToastUtil.showShort("网络故障，请重试");
                }else{
                    showContentLayout();
                }
            }
			break;
		case 101:
		    if(token == REQUEST_GET_ONES_LIST){
                if(ones == null){
                    showErrorLayout();
                    ToastUtil.showShort("网络故障，请重试");
                }else{
                    showContentLayout();
                }
            }
			break;
		case 102:
		    if(token == REQUEST_GET_FIFTYS_LIST){
                if(fiftys == null){
                    showErrorLayout();
                    ToastUtil.showShort("网络故障，请重试");
                }else{
                    showContentLayout();
                }
            }
			break;
		case 103:
		    if(token == REQUEST_GET_HANDRED_LIST){
                if(handreds == null){
                    showErrorLayout();
                    ToastUtil.showShort("网络故障，请重试");
                }else{
                    showContentLayout();
                }
            }
			break;
		case 104:
		    if(token == REQUEST_GET_ALLS_LIST){
                if(alls == null){
                    showErrorLayout();
                    ToastUtil.showShort("网络故障，请重试");
                }else{
                    showContentLayout();
                }
            }
			break;
        default:
			break;
        }
    }
    
    /**
     * Parses a successful list response into the field for tab i (0 hots, 1 ones, 2 fiftys, 3
     * handreds, 4 alls). Only when tab i is the one shown does it hide the error, loading and
     * no-data layouts and show the list.
     */
    private void parserData(ResultData data,int i){
        // For example, i 2 with Tagtype 102 makes current true. Only then are the layouts and the
        // adapter changed, so replies for hidden tabs update their data without touching the
        // screen.
        boolean current = (i == Tagtype - 100);
        if(current) showContentLayout();
        PrivilegeShopsParser sparser = (PrivilegeShopsParser) data.inflater();
        ArrayList<PrivilegeShopInfo> shops = sparser.shops;
        switch (i) {
		case 0:
		    // A non-empty reply replaces the list's contents, reusing the existing instance. An
		    // empty or missing reply sets the list to null, which keeps every list either null or
		    // non-empty.
		    if(shops != null && shops.size()>0){
		        if(hots == null){
                    hots = new ArrayList<PrivilegeShopInfo>();
		        }
		        hots.clear();
		        hots.addAll(shops);
		    }else{
		        hots = null;
			    if(current) showNoDataLayout();
		    }
			break;
		case 1:
            if(shops != null && shops.size()>0){
                if(ones == null){
                    ones = new ArrayList<PrivilegeShopInfo>();
                }
                ones.clear();
                ones.addAll(shops);
            }else{
                ones = null;
                if(current) showNoDataLayout();
            }
			break;
		case 2:
            if(shops != null && shops.size()>0){
                if(fiftys == null){
                    fiftys = new ArrayList<PrivilegeShopInfo>();
                }
                fiftys.clear();
                fiftys.addAll(shops);
            }else{
                fiftys = null;
                if(current) showNoDataLayout();
            }
            break;
		case 3:
            if(shops != null && shops.size()>0){
                if(handreds == null){
                    handreds = new ArrayList<PrivilegeShopInfo>();
                }
                handreds.clear();
                handreds.addAll(shops);
            }else{
                handreds = null;
                if(current) showNoDataLayout();
            }
            break;
		case 4:
            if(shops != null && shops.size()>0){
                if(alls == null){
                    alls = new ArrayList<PrivilegeShopInfo>();
                }
                // The all tab is ordered by ascending getIndex before copying. Collections.sort is
                // stable, so shops with equal index keep the server's order. Indexes 3, 1, 1, 2
                // come out as 1, 1, 2, 3. Because the sort works in place on shops, the adapter
                // call at the end shows the same order.
                ShopComparator shopComparator = new ShopComparator();
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                try{
                    Collections.sort(shops, shopComparator);
                } catch (Exception e){
                    
                }
                for(int k=0; k<shops.size(); k++)  
                {  
                   LogUtil.show("last index:"+shops.get(k).getIndex());  
                }
                if(alls == null) alls = new ArrayList<PrivilegeShopInfo>();
                alls.clear();
                alls.addAll(shops);
            }else{
                alls = null;
                if(current) showNoDataLayout();
            }
            break;

		default:
			break;
        }
        // The adapter receives the parser's own list, not the field. For an empty reply that may
        // be null or empty, and the adapter counts both as zero rows.
        if(current) adapter.refreshList(shops);
    }  
    
    /**
     * Shows the carousel container only when there is at least one ad, and builds it through
     * initAdLayout. An empty list just hides the container.
     */
    private void setAdList(ArrayList<AdInfo> weight1List) {
        if(weight1List.size() == 0){
             weight1Layout.setVisibility(View.GONE);
        } else if(weight1List.size() > 0){
            weight1Layout.setVisibility(View.VISIBLE);
            initAdLayout(weight1List);
        } else {
            weight1Layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing while the fragment is detached, since the dots need an activity context.
     * Otherwise it hands the list to the pager adapter and rebuilds the dot row: one ImageView per
     * ad, the first marked selected, each at least 15 dp wide. Dots and auto-advance exist only
     * for two or more ads. With three ads, three dots are added and the first page change is
     * scheduled after 5 seconds. Any pending message is removed first so only one timer runs.
     */
    private void initAdLayout(ArrayList<AdInfo> adList) {
        if(getActivity() != null){
            int size = adList == null ? 0 : adList.size();
            weight1Layout.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            adAdapter.refreshList(adList);
            indexLayout.removeAllViews();
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    ImageView imageView = new ImageView(getActivity());
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.discovery_scene_index_selected);
                    } else {
                        imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
                    }
                    int minW = DensityUtil.dip2px(15);
                    imageView.setMinimumWidth(minW);
                    indexLayout.addView(imageView);
                }
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }
    
    /**
     * Marks the dot at index as selected and all others as unselected. When index is not below the
     * dot count, for example with a single ad and so no dots, nothing changes.
     */
    private void setIndexLayoutState(int index) {
        if (indexLayout.getChildCount() > index) {
            for (int i = 0; i < indexLayout.getChildCount(); i++) {
                ImageView indexView = (ImageView) indexLayout.getChildAt(i);
                if (index == i) {
                    indexView.setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
                }
            }
        }
    }
    
    
    /**
     * Every page change, whether by swipe or by the handler, moves the dot and restarts the wait
     * to the next auto-advance at 4 seconds. A manual swipe therefore postpones the next automatic
     * move.
     */
    private OnPageChangeListener adOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setIndexLayoutState(position);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 4000);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    
    /**
     * Routes the clicks registered in initView and initHeader. Each tab has two ids, one in the
     * header row and one in the floating row, and both lead to the same switchBtn index. The error
     * and no-data texts just restart the refresh. retryBtn first shows the loading layout, which
     * also empties the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_index_search:
            MobclickAgent.onEvent(getActivity(), "couponsearch_1");
            Intent searchIt = new Intent(getActivity(), SearchPrivilegeActivity.class);
            startActivity(searchIt);
            break;
        // Opens the scanner, records a business event and logs an analytics event. initView hides
        // this button.
        case R.id.bt_index_scan:
            ScanStartUpActivity.startThisActivity(getActivity());
            BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("pxp1", 0));
            MobclickAgent.onEvent(getActivity(), "privilege_1");
            break;
            
        case R.id.tv_bt_hot1:
        case R.id.tv_bt_hot:
            switchBtn(0);
            break;
        case R.id.tv_bt_one1:
        case R.id.tv_bt_one:
            switchBtn(1);
            break;
        case R.id.tv_bt_fifty1:
        case R.id.tv_bt_fifty:
            switchBtn(2);
            break;
        case R.id.tv_bt_handred1:
        case R.id.tv_bt_handred:
            switchBtn(3);
            break;
        case R.id.tv_bt_all1:
        case R.id.tv_bt_all:
            switchBtn(4);
            break;
        case R.id.errorTextView:
        case R.id.noDataTextView:
            lv.startRefreshing();
            break;
        case R.id.retryBtn:
            showLoadingLayout();
            lv.startRefreshing();
            break;

        default:
            break;
        }
    }
    
    /**
     * Applies tab i to both rows: only button i is selected on each. The sidebar is hidden for
     * tabs 0 to 3, while tab 4 leaves it to onScroll. Of the four dividers, those named for tab i
     * and for the tab to its left are shown where they exist. The end tabs therefore show one
     * divider and the middle tabs two; tab 2, for example, shows lineone and linefifty. It ends
     * with showList, which switches Tagtype and fetches.
     */
    private void switchBtn(int i) {
    	switch (i) {
		case 0:
			hotBtn.setSelected(true);
			oneBtn.setSelected(false);
			fiftyBt.setSelected(false);
			handredBtn.setSelected(false);
			allBtn.setSelected(false);
		    hotBtn1.setSelected(true);
            oneBtn1.setSelected(false);
            fiftyBt1.setSelected(false);
            handredBtn1.setSelected(false);
            allBtn1.setSelected(false);
			indexListViewSidebar.setVisibility(View.GONE);
			
			lineoneh.setVisibility(View.GONE);
			line1oneh.setVisibility(View.GONE);
			lineone.setVisibility(View.GONE);
            line1one.setVisibility(View.GONE);
			linehot.setVisibility(View.VISIBLE);
            line1hot.setVisibility(View.VISIBLE);
            linefifty.setVisibility(View.GONE);
            line1fifty.setVisibility(View.GONE);
		
			break;
		case 1:
			hotBtn.setSelected(false);
			oneBtn.setSelected(true);
			fiftyBt.setSelected(false);
			handredBtn.setSelected(false);
			allBtn.setSelected(false);
            hotBtn1.setSelected(false);
            oneBtn1.setSelected(true);
            fiftyBt1.setSelected(false);
            handredBtn1.setSelected(false);
            allBtn1.setSelected(false);
            indexListViewSidebar.setVisibility(View.GONE);
            
            lineoneh.setVisibility(View.GONE);
            line1oneh.setVisibility(View.GONE);
            lineone.setVisibility(View.VISIBLE);
            line1one.setVisibility(View.VISIBLE);
            linehot.setVisibility(View.VISIBLE);
            line1hot.setVisibility(View.VISIBLE);
            linefifty.setVisibility(View.GONE);
            line1fifty.setVisibility(View.GONE);
		
			break;
		case 2:
			hotBtn.setSelected(false);
			oneBtn.setSelected(false);
			fiftyBt.setSelected(true);
			handredBtn.setSelected(false);
			allBtn.setSelected(false);
	        hotBtn1.setSelected(false);
            oneBtn1.setSelected(false);
            fiftyBt1.setSelected(true);
            handredBtn1.setSelected(false);
            allBtn1.setSelected(false);
            indexListViewSidebar.setVisibility(View.GONE);
            
            lineoneh.setVisibility(View.GONE);
            line1oneh.setVisibility(View.GONE);
            lineone.setVisibility(View.VISIBLE);
            line1one.setVisibility(View.VISIBLE);
            linehot.setVisibility(View.GONE);
            line1hot.setVisibility(View.GONE);
            linefifty.setVisibility(View.VISIBLE);
            line1fifty.setVisibility(View.VISIBLE);
		
			break;
		case 3:
			hotBtn.setSelected(false);
			oneBtn.setSelected(false);
			fiftyBt.setSelected(false);
			handredBtn.setSelected(true);
			allBtn.setSelected(false);
            hotBtn1.setSelected(false);
            oneBtn1.setSelected(false);
            fiftyBt1.setSelected(false);
            handredBtn1.setSelected(true);
            allBtn1.setSelected(false);
            indexListViewSidebar.setVisibility(View.GONE);
            
            lineoneh.setVisibility(View.VISIBLE);
            line1oneh.setVisibility(View.VISIBLE);
            lineone.setVisibility(View.GONE);
            line1one.setVisibility(View.GONE);
            linehot.setVisibility(View.GONE);
            line1hot.setVisibility(View.GONE);
            linefifty.setVisibility(View.VISIBLE);
            line1fifty.setVisibility(View.VISIBLE);
		
			break;
		case 4:
			hotBtn.setSelected(false);
			oneBtn.setSelected(false);
			fiftyBt.setSelected(false);
			handredBtn.setSelected(false);
			allBtn.setSelected(true);
            hotBtn1.setSelected(false);
            oneBtn1.setSelected(false);
            fiftyBt1.setSelected(false);
            handredBtn1.setSelected(false);
            allBtn1.setSelected(true);
            
            lineoneh.setVisibility(View.VISIBLE);
            line1oneh.setVisibility(View.VISIBLE);
            lineone.setVisibility(View.GONE);
            line1one.setVisibility(View.GONE);
            linehot.setVisibility(View.GONE);
            line1hot.setVisibility(View.GONE);
            linefifty.setVisibility(View.GONE);
            line1fifty.setVisibility(View.GONE);
		
		
			break;
		default:
			break;
		}
         
    	showList(i);
    }
    
    /**
     * The show*Layout methods switch which header status view is visible. lv stays visible
     * throughout because these views live in its header. This one hides all three status views.
     */
    public void showContentLayout() {
        lv.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the other three, it also clears the adapter, so the list below the header is empty
     * while loading. It leaves lv's visibility as it is.
     */
    public void showLoadingLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
        if(adapter != null){
            adapter.refreshList(null);
        }
    }
    
    /**
     * Shows only the error view. onNetError uses it when the current tab has no saved list.
     */
    public void showErrorLayout() {
        lv.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows only the no-data view and does not touch the adapter's rows.
     */
    public void showNoDataLayout() {
        lv.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
        }
        if(noDataLayout != null){
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reads the six cached replies only when external storage is present; otherwise nothing is
     * restored. Each callback parses only when the cache string is non-empty and the matching
     * in-memory data is still empty, so cached data never replaces data already loaded. Only the
     * current tab's list is pushed to the adapter.
     */
    private void getCache(){
        if(FileUtil.isHasSdcard()) {
            CacheFileUtil.getCacheByUser(cacheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    // Cached ads go through setAdList like a live reply, together with the saved
                    // server time for countdowns.
                    if (!StringUtil.isEmptyString(cache) && (adAdapter.adList == null || adAdapter.adList.size() == 0)) {
                        AdMainParser adMainParser = new AdMainParser();
                        adMainParser.parser(cache);
                        serverTime = adMainParser.server_time;
                        setAdList(adMainParser.weight1List);
                    }
                }
            });
            CacheFileUtil.getCacheByUser(hotcaCheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache) && (hots == null || hots.size() == 0)) {
                        PrivilegeShopsParser p = new PrivilegeShopsParser();
                        p.parser(cache);
                        ArrayList<PrivilegeShopInfo> mm = p.shops;
                        if(mm != null && mm.size() > 0) {
                            hots = new ArrayList<PrivilegeShopInfo>();
                            hots.addAll(mm);
                            if(Tagtype == 100) adapter.refreshList(hots);
                        }
                    }
                }
            });
            CacheFileUtil.getCacheByUser(onecaCheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache) && (ones == null || ones.size() == 0)) {
                        PrivilegeShopsParser p = new PrivilegeShopsParser();
                        p.parser(cache);
                        ArrayList<PrivilegeShopInfo> mm = p.shops;
                        if(mm != null && mm.size() > 0) {
                            ones = new ArrayList<PrivilegeShopInfo>();
                            ones.addAll(mm);
                            if(Tagtype == 101) adapter.refreshList(ones);
                        }
                    }
                }
            });
            CacheFileUtil.getCacheByUser(fiftycaCheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache) && (fiftys == null || fiftys.size() == 0)) {
                        PrivilegeShopsParser p = new PrivilegeShopsParser();
                        p.parser(cache);
                        ArrayList<PrivilegeShopInfo> mm = p.shops;
                        if(mm != null && mm.size() > 0) {
                            fiftys = new ArrayList<PrivilegeShopInfo>();
                            fiftys.addAll(mm);
                            if(Tagtype == 102) adapter.refreshList(fiftys);
                        }
                    }
                }
            });
            CacheFileUtil.getCacheByUser(handredcaCheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache) && (handreds == null || handreds.size() == 0)) {
                        PrivilegeShopsParser p = new PrivilegeShopsParser();
                        p.parser(cache);
                        ArrayList<PrivilegeShopInfo> mm = p.shops;
                        if(mm != null && mm.size() > 0) {
                            handreds = new ArrayList<PrivilegeShopInfo>();
                            handreds.addAll(mm);
                            if(Tagtype == 103) adapter.refreshList(handreds);
                        }
                    }
                }
            });
            CacheFileUtil.getCacheByUser(allcaCheKey, new CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache) && (alls == null || alls.size() == 0)) {
                        PrivilegeShopsParser p = new PrivilegeShopsParser();
                        p.parser(cache);
                        ArrayList<PrivilegeShopInfo> mm = p.shops;
                        if(mm != null && mm.size() > 0) {
                            alls = new ArrayList<PrivilegeShopInfo>();
                            alls.addAll(mm);
                            if(Tagtype == 104) adapter.refreshList(alls);
                        }
                    }
                }
            });
        }
    }
    
    // 广告适配器
    private class Weight1Adapter extends PagerAdapter {
        /**
         * The pages' data. refreshList replaces this reference with the caller's list, which may
         * be null, so getCount checks for null.
         */
        private ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
        
        public Weight1Adapter() {
        }
        
        /**
         * Builds one carousel page for position and adds it to the pager, but only while the
         * fragment is attached. The page view itself is returned as the key object, which matches
         * the identity check in isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            AdInfo adInfo = adList.get(position);
            View view = null;
            if(getActivity() != null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_privilege_weight_1_view, null);
                ProgressImageView imageView = (ProgressImageView) view.findViewById(R.id.imageView);
                TextView infoTextView = (TextView) view.findViewById(R.id.infoTextView1);
                final TextView tv_shop_name= (TextView) view.findViewById(R.id.tv_shop_name);
                int color =  getResources().getColor(R.color.color_d2ccc5);
                
                //特价模块
                FrameLayout roots = (FrameLayout) view.findViewById(R.id.view_rush_buy);
                // Countdown ads get an AdViewManager view showing the time left, first measured
                // against serverTime and then against the time each timer tick passes in. The tick
                // re-reads the ad by position and checks the bound, because refreshList can swap
                // in a shorter list.
                if(adList.get(position).is_countdown == 1){
                    final AdViewManager adView = new AdViewManager(getActivity());
                    roots.addView(adView.getAdView());
                    roots.setVisibility(View.VISIBLE);
                    long actStartLong = adList.get(position).start_time;
                    long actEndLong =  adList.get(position).end_time;
                    adView.refreshDate(TimeUtil.getAdRemainTime(actStartLong,actEndLong,serverTime));
                    adView.setTimerListener(new TimerListener() {
                        @Override
                        public void OnTimer(final long now) {
                            if(adList!=null && position < adList.size()){
                                adView.refreshDate(TimeUtil.getAdRemainTime(adList.get(position).start_time,adList.get(position).end_time,now));
                            }
                        }
                    });
                    // The timer only starts while System.currentTimeMillis() is below the ad's
                    // end_time.
                    if(System.currentTimeMillis() < actEndLong)
                        adView.startTimer(actStartLong,1);
                }else{
                    roots.setVisibility(View.GONE);
                }
                
                // Titles of 17 or more characters are cut to the first 16 plus an ellipsis. A
                // 20-character title becomes 19 characters; a 16-character title is kept. The
                // bracketed title shows in place of the picture until it loads.
                String shopame = adInfo.adTitle;
                if(shopame.length()>=17)
                    shopame = shopame.substring(0,16)+"..." ;
                tv_shop_name.setVisibility(View.VISIBLE);
                tv_shop_name.setText("[" + shopame + "]");
                imageView.setProgressColor(color);
                // While loading, the image is centred whole. When a load completes with a
                // non-empty URI, the image is cropped to fill and the title hides; otherwise the
                // title stays.
                ImageLoader.getInstance().displayImage(adInfo.adImgUrl, imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ((ImageView)view).setScaleType(ScaleType.CENTER_INSIDE);
                        super.onLoadingStarted(imageUri, view);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!StringUtil.isEmptyString(imageUri)){
                            ((ImageView)view).setScaleType(ScaleType.CENTER_CROP);
                            tv_shop_name.setVisibility(View.GONE);
                        }else{
                            tv_shop_name.setVisibility(View.VISIBLE);
                        }
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
                if ((adInfo.adType == 3 || adInfo.adType == 7) && adInfo.couponInfo != null) {
                    CouponInfo couponInfo = adInfo.couponInfo;
                    if (couponInfo.labelType == 1 || couponInfo.labelType == 2) {
                        
                    } else if (!StringUtil.isEmptyString(couponInfo.description)) {
                        infoTextView.setText(couponInfo.description);
                        infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_privilege_discount, 0, 0, 0);
                        infoTextView.setBackgroundResource(R.drawable.privilege_desc_green_full_bg);
                    } else {
                        infoTextView.setVisibility(View.GONE);
                    }
                } else {
                    infoTextView.setVisibility(View.GONE);
                }
                infoTextView.setVisibility(View.GONE);
                // Taps on the image go to AdClick with this ad and its position.
                imageView.setOnClickListener(new AdClick(adInfo, position));
                container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            return view;
        }
        
        @Override
        public int getCount() {
            return adList == null ? 0 : adList.size();
        }
        
        /**
         * Removes the page view, which is the key object instantiateItem returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        /**
         * Stores the given list itself, not a copy, and notifies the pager.
         */
        public void refreshList(ArrayList<AdInfo> list) {
            adList = list;
            notifyDataSetChanged();
        }
    }
    
    
    /**
     * Shop list adapter that shows whichever per-tab list it was last given, and maps sidebar
     * letters to rows through SectionIndexer.
     */
    public class PrivileAdapter extends BaseAdapter implements SectionIndexer{
        /**
         * The list passed to refreshList, which is either a per-tab field or a parser's list. null
         * means zero rows.
         */
        private ArrayList<PrivilegeShopInfo> items;
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Replaces the shown rows with plist itself; null empties the list.
         */
        public void refreshList(ArrayList<PrivilegeShopInfo> plist) {
            items = plist;
            notifyDataSetChanged();
        }
        
        /**
         * Reuses a row that carries an NpItem tag; otherwise it inflates a new row and stores its
         * views in a new NpItem. It binds the icon, left-day tag, title, buy time and shop name,
         * sizes the row's vertical line, and sets a click handler.
         */
        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            final NpItem item;
            if(v == null || v.getTag() == null){
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_privilege_shop_list, null);
                item = new NpItem();
                
                item.shopIcon = (ImageView) v.findViewById(R.id.iv_shop_icon);
                item.couponTagTv = (TextView) v.findViewById(R.id.tv_item_coupon_tag);
                item.couponTv = (TextView) v.findViewById(R.id.tv_item_coupon);
                item.shopNameTv = (TextView) v.findViewById(R.id.tv_item_shopname);
                item.dateTv = (TextView) v.findViewById(R.id.tv_item_action);
                item.line = v.findViewById(R.id.item_line_bottom);
                item.shopLineTv = v.findViewById(R.id.view_shop_line);
                v.setTag(item);
            }else{
                item = (NpItem) v.getTag();
            }
            if(items != null){
                PrivilegeShopInfo sp = items.get(pos);
                ImageLoader.getInstance().displayImage(sp.img_url, item.shopIcon, GApp.instance().getCircleDisplayImageOptions(R.drawable.public_shophead, R.drawable.public_shophead, R.drawable.public_shophead));
                // The left-day tag shows only when show_left_day is 1 and left_day is not empty.
                // On the all tab it is hidden again further down.
                item.couponTagTv.setVisibility(sp.show_left_day==1?View.VISIBLE:View.INVISIBLE);
                item.couponTagTv.setText(""+sp.left_day);
                if(StringUtil.isEmptyString(sp.left_day))
                     item.couponTagTv.setVisibility(View.INVISIBLE);
                item.couponTv.setText(""+sp.title);
                item.dateTv.setText(""+sp.buy_time);
                item.shopNameTv.setText(""+sp.shopName);
                
                // The last row gets a 60 dp vertical line and no bottom divider; every other row
                // gets 120 dp and the divider. With five items, rows 0 to 3 use 120 dp and row 4
                // uses 60 dp.
                ViewGroup.LayoutParams  lp = item.shopLineTv.getLayoutParams();
                if (pos >= items.size()-1) {
                    item.line.setVisibility(View.GONE); 
                    lp.height = DensityUtil.dip2px(60);
                    lp.width = DensityUtil.dip2px(3);
                    item.shopLineTv.setLayoutParams(lp);
                } else {
                    item.line.setVisibility(View.GONE); 
                    lp.height = DensityUtil.dip2px(120);
                    lp.width = DensityUtil.dip2px(3);
                    item.shopLineTv.setLayoutParams(lp);
                    item.line.setVisibility(View.VISIBLE); 
                }
                
                // On the all tab, or when detached, the title has no right arrow and the tag is
                // hidden. Otherwise the green arrow is drawn at its right.
                Drawable rightDraw = null;
                if (Tagtype == 104 || getActivity() == null) {
                    item.couponTagTv.setVisibility(View.INVISIBLE);
                } else {
                    rightDraw = getActivity().getResources().getDrawable(R.drawable.arrow_green_right);
                }
                item.couponTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDraw, null);
                // The click reads items at tap time by position. skip_type 0 opens the coupon
                // detail by couponId and 1 opens the shop detail by shopId; any other value only
                // logs the event.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(getActivity(), "privilege_6");
                        if(items.get(pos).skip_type == 0){
                            PrivilegeDetailActivity.startCouponDetail(getActivity(),""+items.get(pos).couponId);
                        } else if(items.get(pos).skip_type == 1){
                            ShopDetailActivity.startThisActivity(getActivity(),items.get(pos).shopId);
                        }
                    }
                });
            }
            return v;
        }
        /**
         * Returns the character code of the sort string's first character, without changing its
         * case.
         */
        @Override
        public int getSectionForPosition(int position) {  
           return items.get(position).getSortStr().charAt(0);
        }  
       
        /**
         * Scans rows in order and returns the first whose normalised initial equals section, or -1
         * when none does. For rows apple, Banana, cherry and section 'B', it returns 1.
         */
        @Override
        public int getPositionForSection(int section) {  
            for (int i = 0; i < getCount(); i++) {  
                String sortStr = items.get(i).getSortStr();  
                char firstChar = getAlpha(sortStr).toUpperCase().charAt(0);  
                if (firstChar == section) {  
                    return i;  
                }  
            }  
        
            return -1;  
        }  
      
        /**
         * No section array is offered. The sidebar listener calls getPositionForSection directly.
         */
        @Override
        public Object[] getSections() {  
            return null; 
        } 

        /**
         * Uppercases the first character after trimming. A to Z is returned as is and anything
         * else as '#', so ' beijing' gives B and '3rd shop' gives #.
         */
        private String getAlpha(String str) {  
            String  sortStr = str.trim().substring(0, 1).toUpperCase();  
            if (sortStr.matches("[A-Z]")) {  
                return sortStr;  
            } else {  
                return "#";  
            }     
        }
        /**
         * Builds shop icon options that use the same placeholder for loading, empty URI and
         * failure, with memory and disk caching, RGB_565 bitmaps and a 200 ms fade-in.
         */
        private DisplayImageOptions getDisplayShopImageOptions() {
            return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.public_shophead).showImageForEmptyUri(R.drawable.public_shophead).showImageOnFail(R.drawable.public_shophead)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
        }
    }
    
    /**
     * View holder stored as each row's tag, so getView skips findViewById on reused rows.
     */
    public class NpItem{
        ImageView shopIcon;
        TextView couponTagTv;
        TextView couponTv;
        TextView shopNameTv;
        TextView dateTv;
        View line;
        View shopLineTv;
    }
    
    /**
     * Opens the destination for one carousel ad according to adType. pos only names the analytics
     * event, for example privilege_2_item_2 for the third page.
     */
    public class AdClick implements OnClickListener {
        // 1:站内链接，2：商品，3：店铺
        private AdInfo minfo = null;
        private int pos = 0;
        
        public AdClick(AdInfo info,int position) {
            minfo = info;
            pos = position;
        }
        
        @Override
        public void onClick(View v) {
            // The event is logged before the null check, so it is recorded even when there is no
            // ad.
            MobclickAgent.onEvent(getActivity(), "privilege_2_item_"+pos);
            if (minfo == null)
                return;
            // Types 2 and 3 parse target as a long and catch any failure, so a non-numeric target
            // only prints a stack trace. Types 4 to 7, 9 and 10 key on adId, type 8 on target, and
            // unknown types do nothing.
            switch (minfo.adType) {
            case 1:
                MWebViewActivity.startWebView(getActivity(), minfo.adTitle, minfo.target);
                break;
            case 2:
                try {
                    GoodsDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target),-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    ShopDetailActivity.startThisActivity(getActivity(), Long.valueOf(minfo.target));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                AdGoodsListActivity.startThisActivity(getActivity(), minfo.adId + "");
                break;
            case 5:
                AdShopListActivity.startThisActivity(getActivity(), minfo.adId + "");
                break;
            case 6:
                AdListActivity.startThisActivity(getActivity(), minfo.adId + "");
                break;
            case 7:
                PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.adTitle,  minfo.adId + "");
                break;
            case 8:
                PrivilegeDetailActivity.startCouponDetail(getActivity(), minfo.target + "");
                break;
            case 9:
                AdListActivity2.startThisActivity(getActivity(), minfo.adId + "", AdListActivity2.FLAG_COUPON_LIST);
                break;
            case 10:
                AdListActivity2.startThisActivity(getActivity(), minfo.adId + "", AdListActivity2.FLAG_COUPON_BUY_LIST);
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// When the user pref pref.msg.notice.is_seted is 1, it is reset to 0 and both ads and
    	// shops reload, so each setting of the flag causes one reload. This runs on hiding as well
    	// as on showing, since hidden is not checked.
    	if (UserPrefManager.getPrefInt("pref.msg.notice.is_seted", 0) == 1) {
			UserPrefManager.setPrefInt("pref.msg.notice.is_seted", 0);
			getAdData();
			getShops();
		}
    }
    
    @Override
    public void onDestroyView() {
        // Drops any pending auto-advance so the handler does not move the pager after its view is
        // gone.
        handler.removeMessages(0);
        super.onDestroyView();
    }
    

    /**
     * 比较器
     */
    public class ShopComparator implements Comparator<PrivilegeShopInfo> {  
       
        /**
         * Orders shops by ascending getIndex and returns 0 for equal indexes. Comparing with
         * greater-than and less-than rather than subtracting keeps the sign right for any two
         * values.
         */
        @Override  
        public int compare(PrivilegeShopInfo o1, PrivilegeShopInfo o2) {  
            //按照 index 排序  
            if(o1.getIndex()>o2.getIndex()){  
                return 1;   
            }else if(o1.getIndex()<o2.getIndex()){  
                return -1;   
            }  
            else{  
                return 0;   
            }  
        }  
     } 
}
