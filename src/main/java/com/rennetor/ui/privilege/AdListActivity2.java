/*
 * Shows the coupons of one ad id in one of two modes, chosen by the "flag" extra. In list mode the
 * list gets a header with a rotating banner pager, page dots and an HTML description, and
 * AdList2Adapter holds the coupons. In buy mode SearchPrivilegeListAdapter holds them and offers
 * claim and pay actions. Both modes fetch through getAd2List and receive one AdInfo in
 * onSuccessful, which fills that mode's adapter and turns loading more off whenever an AdInfo
 * arrives. A Handler message with what 0 rotates the banners; each page change or new banner list
 * re-arms it, and onDestroy clears it.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.AdInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdList2Parser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity2;
import com.rennetor.ui.adapter.AdList2Adapter;
import com.rennetor.ui.adapter.SearchPrivilegeListAdapter;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AdListActivity2 extends NetActivity implements UICallBack, AdapterView.OnItemClickListener {

    private final static int REQUEST_GET_AD_LIST = 1;
    private final static int PAGE_SIZE = 12;

    /**
     * Mode values read from the "flag" extra; list mode is the default.
     */
    public static int FLAG_COUPON_LIST=0;
    public static int FLAG_COUPON_BUY_LIST=1;

    private PullToRefreshListView listView;
    private AdList2Adapter adapter;
    private ProgressImageView imageView;
    private int pageIndex = 1;
    private String adId = "";
    private long lastId;
    private View weight1Layout;
    private ViewPager adViewPager;
    private Weight1Adapter adAdapter;
    private LinearLayout indexLayout;
    private WebView web;

    /**
     * Set once in onCreate; it decides which adapter exists and which setData variant runs, and
     * the other adapter stays null.
     */
    private int type=FLAG_COUPON_LIST;

    SearchPrivilegeListAdapter listadapter=null;

    /**
     * Request code handed to OrderActivity when a coupon is paid for.
     */
    private int RESULT_PAY=834;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        Intent intent =getIntent();

        // Without an intent, a fixed id and list mode are used.
        if (intent!=null){
            adId = getIntent().getStringExtra("id");
            type=getIntent().getIntExtra("flag",FLAG_COUPON_LIST);
        }else{
            adId="9";
            type=AdListActivity2.FLAG_COUPON_LIST;
        }
        if (StringUtil.isEmptyString(adId)) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {

        if (type==AdListActivity2.FLAG_COUPON_BUY_LIST) {
            setTitleView("特权精选",null);
            // Each mode records its own analytics event when the screen opens.
            MobclickAgent.onEvent(this, "couponbuybutton_2");
        } else {
            setTitleView("特权列表",null);
            MobclickAgent.onEvent(this, "couponbuybutton_1");
        }

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // A negative top padding of 10dp pulls the list content upward.
        listView.setPadding(0,-DensityUtil.dip2px(10f),0,0);
        // Only list mode builds the header, so in buy mode the pager, dot layout and WebView
        // fields stay null.
        if(type==AdListActivity2.FLAG_COUPON_LIST) {
            adapter = new AdList2Adapter(this, null);
            initHead();
            listView.setAdapter(adapter);
        }else if(type==AdListActivity2.FLAG_COUPON_BUY_LIST){
            listadapter=new SearchPrivilegeListAdapter(this);
            listadapter.setOnCouponListener(new SearchPrivilegeListAdapter.OnCouponListener() {
                @Override
                public void onSuccess(){
                    ToastUtil.showShort("成功领取特权券");
                    // After a successful claim the data is requested again with the current paging
                    // values.
                    getAdListData();
                }

                @Override
                public void payCoupon(CouponInfo info, int pos) {
                    OrderActivity.startOrderActivity(AdListActivity2.this, info, RESULT_PAY);
                }
            });
            listView.setAdapter(listadapter);
        }
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                lastId = 0;
                getAdListData();
            }

            @Override
            public void onLoadMore() {
                getAdListData();
            }
        });
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);
        // The content layout is shown at once rather than a loading layout.
        showContentLayout();
    }

    private void initData() {
        listView.startRefreshing();
    }

    private void initHead(){
        View view = LayoutInflater.from(this).inflate(R.layout.view_privilege_adlist_header, null);
        weight1Layout = view.findViewById(R.id.weight1Layout);
        adViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        adAdapter = new Weight1Adapter();
        adViewPager.setAdapter(adAdapter);
        adViewPager.setOnPageChangeListener(adOnPageChangeListener);
        indexLayout = (LinearLayout) view.findViewById(R.id.indexLayout);
        web= (WebView) view.findViewById(R.id.web_info);
        // Banner height is 0.625 of the screen width; for example, 1080 gives 675.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Global.screenWidth * 0.625));
        adViewPager.setLayoutParams(params1);

        listView.addHeaderView(view);

    }

    /**
     * List-mode filler: it uses adapter, web and the banner views, which exist only in list mode.
     */
    private void setData(AdInfo adInfo) {
        if(adInfo!=null){
            ArrayList<String> banners=adInfo.banners;
            String desc=adInfo.desc;
            String title=adInfo.adTitle;
            if(StringUtil.isEmptyString(title)){//标题为空时按类型使用默认标题
                if (type==AdListActivity2.FLAG_COUPON_BUY_LIST) {
                    title="特权精选";
                }else{
                    title="特权列表";
                }
            }
            // With no banners the pager is hidden, while the header still shows the description.
            if(banners == null || banners.size()==0) {
                if(adViewPager!=null)
                adViewPager.setVisibility(View.GONE);
            }else{
                if(adViewPager!=null)
                    adViewPager.setVisibility(View.VISIBLE);
            }
            if(StringUtil.isEmptyString(desc)){
                web.setVisibility(View.GONE);
            }else{
                web.setVisibility(View.VISIBLE);
                // The description is rendered as HTML in the header's WebView, and an empty
                // description hides it.
                web.loadData(desc, "text/html; charset=UTF-8", null);
            }
            if(!StringUtil.isEmptyString(title)){
                setTitleView(title,null);
            }

            // Rebuilds the page dots and restarts banner rotation for the new list.
            initAdLayout(banners);

            ArrayList<CouponInfo> infos = adInfo.couponInfos;
            adapter.refreshList(infos);
        }
    }

    /**
     * Buy-mode counterpart of setData: it sets only the title and the coupon list, since buy mode
     * has no header.
     */
    private void setAdData10(AdInfo adInfo) {
        if(adInfo!=null){
            String title=adInfo.adTitle;
            if(StringUtil.isEmptyString(title)){//标题为空时按类型使用默认标题
                if (type==AdListActivity2.FLAG_COUPON_BUY_LIST) {
                    title="特权精选";
                }else{
                    title="特权列表";
                }
            }
            if(!StringUtil.isEmptyString(title)){
                setTitleView(title,null);
            }
            ArrayList<CouponInfo> infos = adInfo.couponInfos;
            // The list is swapped in and then the adapter is told, so the rows redraw.
            listadapter.setList(infos);
            listadapter.notifyDataSetChanged();
        }
    }

    private void getAdListData() {
        GApp.instance().getWtHttpManager().getAd2List(this, adId, pageIndex, PAGE_SIZE, lastId, REQUEST_GET_AD_LIST);
    }

    @Override
    public void onSuccessful(ResultData result, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_AD_LIST:
                // A null reply stops both refresh indicators and shows the error layout.
                if(result==null){
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    showErrorLayout();
                    break;
                }

                if (result.isSuccess()) {
                    showContentLayout();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    AdList2Parser paser = (AdList2Parser) result.inflater();
                    AdInfo adInfo = paser.adInfo;
                    if (adInfo != null) {
                        if (type==AdListActivity2.FLAG_COUPON_BUY_LIST) {
                            setAdData10(adInfo);
                        }else{
                            setData(adInfo);
                        }
                        // One reply carries the whole list, so loading more is turned off after
                        // every AdInfo.
                        listView.setPullLoadEnable(false);
                    } else {
                        // pageIndex is never raised in this class, so a reply without an AdInfo
                        // leads to the no-data layout.
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("已经到底了~");
                        }
                        listView.setPullLoadEnable(false);
                    }
                }else{
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    showErrorLayout();
                    break;
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Stops the refresh indicator, shows the error layout and tells the user by toast.
        listView.stopRefresh();
        showErrorLayout();
        ToastUtil.showShort("网络故障，请重试");
    }

    @Override
    protected void onDestroy() {
        // Drops pending rotation messages so the handler does not move the pager after the screen
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRetryClick() {
       // Retry goes through the list's refresh start rather than calling getAdListData directly.
       if(listView!=null){
           listView.startRefreshing();
       }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(type==AdListActivity2.FLAG_COUPON_LIST){//如果是特权券列表
            // The row id, not the position, is cast to the adapter index, so this relies on the id
            // the list reports for the row; a couponType of 1 or less opens the shop, and any
            // other type opens the coupon detail.
            if(adapter!=null&&adapter.getItem((int) id).couponType<=1){
                ShopDetailActivity2.startThisActivity(AdListActivity2.this, adapter.getItem((int) id).shopId);
            }else{
                PrivilegeDetailActivity.startCouponDetail(AdListActivity2.this, "" + adapter.getItem((int) id).couponId);
            }
        }else{
            // In buy mode adapter is null, so this condition is false and each tap opens coupon
            // detail through listadapter.
            if(adapter!=null&&adapter.getItem((int) id).couponType<=1){
                ShopDetailActivity2.startThisActivity(AdListActivity2.this, adapter.getItem((int) id).shopId);

            }else{
                PrivilegeDetailActivity.startCouponDetail(AdListActivity2.this, "" + listadapter.getItem((int) id).couponId);

            }
        }

    }

    /**
     * adId对应adInfo的adId
     * flag 取值为FLAG_COUPON_LIST或FLAG_COUPON_BUY_LIST
     */
    public static void startThisActivity(Context context, String adId, int flag) {
        Intent intent = new Intent(context, AdListActivity2.class);
        intent.putExtra("id", adId);
        intent.putExtra("flag",flag);
        context.startActivity(intent);
    }

    /**
     * A null list counts as 0 and hides the banner area. Dots and rotation are set up only for 2
     * or more banners, with the first dot selected and the first move 5 seconds later; a single
     * banner gets neither.
     */
    private void initAdLayout(ArrayList<String> adInfoList) {
        int count = adInfoList == null ? 0 : adInfoList.size();
        weight1Layout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        adAdapter.refreshList(adInfoList);
        indexLayout.removeAllViews();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(this);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
                }

                // Each dot gets a minimum width of 15dp.
                int w = DensityUtil.dip2px(15f);
                imageView.setMinimumWidth(w);
                indexLayout.addView(imageView);
            }
            // Removing before sending keeps at most one rotation message pending.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private ViewPager.OnPageChangeListener adOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Any page change, including an automatic one, selects the matching dot and schedules
            // the next move 4 seconds later.
            setIndexLayoutState(index);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 4000);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setIndexLayoutState(int index) {
        // An index past the dot count leaves the dots unchanged, for example when a single banner
        // has no dots.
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
     * Pages the banner URLs. Each page inflates the item layout, hides its two text views and
     * loads the image at that position.
     */
    private class Weight1Adapter extends PagerAdapter {
        private ArrayList<String> adList = new ArrayList<>();

        public Weight1Adapter() {
        }

        @Override
        public int getCount() {
            // refreshList can store null, which counts as no pages.
            return adList == null ? 0 : adList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgurl = adList.get(position);
            View view = LayoutInflater.from(AdListActivity2.this).inflate(R.layout.item_privilege_weight_1_view, null);
            ProgressImageView imageView = (ProgressImageView) view.findViewById(R.id.imageView);
            TextView infoTextView = (TextView) view.findViewById(R.id.infoTextView1);
            infoTextView.setVisibility(View.GONE);
            view.findViewById(R.id.tv_shop_name).setVisibility(View.GONE);
            int color = getResources().getColor(R.color.color_d2ccc5);
            imageView.setProgressColor(color);
            ImageLoader.getInstance().displayImage(imgurl, imageView);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        public void refreshList(ArrayList<String> list) {
            // Keeps the caller's list itself rather than a copy of it.
            adList = list;
            notifyDataSetChanged();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves to the next banner and wraps at the end; with 3 banners on page 2 the next
            // index is 3, which is at least 3, so it becomes 0. The resulting page change re-arms
            // the timer.
            int nextIndex = adViewPager.getCurrentItem() + 1;
            if (nextIndex >= adAdapter.getCount()) {
                nextIndex = 0;
            }
            adViewPager.setCurrentItem(nextIndex, true);
        }
    };
}
