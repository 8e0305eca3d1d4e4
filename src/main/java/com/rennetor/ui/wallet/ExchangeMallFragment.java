/*
 * Lists exchange-mall items under three filter tabs, placed below a wallet summary header. On
 * creation it shows the loading state and reads the cached list (only when an sd card is present)
 * and the cached wallet summary. It then starts the list refresh, whose listener requests the list
 * from the network. A successful reply replaces originalList, reapplies the tab held in
 * currentTab, filters again, and rewrites the cache. The tab strip exists twice, once as a list
 * header and once as a floating copy shown after the header scrolls off, and switchTitleTabView
 * styles both alike. Tapping an item opens ExchangeItemDetailActivity, and an OK result fetches
 * the list again.
 */
package com.rennetor.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.ExchangeInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ExchangeMallListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.ui.adapter.ExchangeMallListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class ExchangeMallFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener {
    // ===================过滤tab==============
    private static final int TYPE_HOT = 0;// 热兑换
    /**
     * The three TYPE values are what currentType holds and what filterListData branches on;
     * currentTab values 0, 1 and 2 map onto them in that order.
     */
    private static final int TYPE_CASHING = 1;// 兑换金币
    private static final int TYPE_GOODS = 2;// 兑换商品
    // ======================结果码和请求码=============
    private static final int ACTIVITY_RESULT_EXCHANGE_ITEM = 0;
    /**
     * Network token for the list request; onSuccessful and onNetError switch on it.
     */
    private static final int GET_LIST_DATA = 1;

    // ================== 缓存key========
    private static final String cacheKey = "wallet.mallLlist";

    // =================== 控件 ===========

    private ExchangeMallListAdapter adapter = null;
    private PullToRefreshListView listView;
    private TextView summaryInfoTextView;// 个人信息摘要
    /**
     * The unfiltered list from the cache or the network; filterListData reads it to build the
     * shown list and does not change it.
     */
    private ArrayList<ExchangeInfo> originalList;
    private TextView passReceiptTextView, checkingReceiptTextView;// 顶部个人收益
    // ================= 状态布局
    private View floatLayout, errorLayout, loadingLayout, headerTitleLayout;// 悬浮抬头
    /**
     * Starts at -1 so the first switchTitleTabView call always passes its equality guard and
     * paints the tabs. While it is -1, filterListData takes the non-hot branch, matches no type,
     * and gives an empty list.
     */
    private int currentType = -1;// 当前显示-> 减少筛选

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_exchange_mall, parent, false);
        // initView must come first: initData uses listView and the state layouts that it looks up.
        initView(view);
        initData();
        return view;
    }

    /**
     * 初始化值
     */
    private void initView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        // This creates headerTitleLayout, which setHeaderTitleClickEvent below needs, so it has to
        // run first.
        setListViewHeader();
        adapter = new ExchangeMallListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Load-more is off, and onLoadMore is empty to match; the whole list comes from a single
        // request.
        listView.setPullLoadEnable(false);
        listView.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true, listViewOnScrollListener));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getListData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        floatLayout = v.findViewById(R.id.floatLayout);
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);
        // Both tab strips register the same listener, so a tap on either copy reaches onClick the
        // same way.
        setHeaderTitleClickEvent(headerTitleLayout);
        setHeaderTitleClickEvent(floatLayout);

        v.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        // 1.会显示一个加载界面
        showLoadingLayout();
        // 2.读取缓存
        if (FileUtil.isHasSdcard()) {
            // ======商品列表
            CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {

                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache)) {
                        ExchangeMallListParser listParser = new ExchangeMallListParser();
                        listParser.parser(cache);
                        if (listParser.list != null) {
                            showContentLayout();
                            originalList = listParser.list;
                            // Same mapping as onSuccessful: currentTab 1 gives cash, 2 gives
                            // goods, and any other value gives hot.
                            switchTitleTabView(currentTab == 1 ? TYPE_CASHING : currentTab == 2 ? TYPE_GOODS : TYPE_HOT);
                            filterListData();
                        }
                    }
                }
            });

        }

        // This fragment sends no summary request, so the header is filled only from this cache.
        CacheFileUtil.getCache("walletSummarydKey", new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cache) {
                if (!StringUtil.isEmptyString(cache)) {
                    WalletSummayParser summaryParser = new WalletSummayParser();
                    summaryParser.parser(cache);
                    setTopSummaryData(summaryParser.score, summaryParser.checkingScore, summaryParser.tradeTotalCount, summaryParser.checkingTradeCount);
                }
            }
        });

        // 3.加载网络数据
        listView.startRefreshing();
    }

    /**
     * 设置头部信息
     */
    private void setListViewHeader() {
        // Both headers are inflated without a parent; the summary header is added first, so the
        // tab strip sits just below it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_wallet_top_summary, null);
        headerTitleLayout = LayoutInflater.from(getActivity()).inflate(R.layout.include_wallet_top_mall_title, null);

        passReceiptTextView = (TextView) v.findViewById(R.id.passReceiptTextView);
        checkingReceiptTextView = (TextView) v.findViewById(R.id.checkingReceiptTextView);
        summaryInfoTextView = (TextView) v.findViewById(R.id.summaryInfoTextView);

        listView.addHeaderView(v);
        listView.addHeaderView(headerTitleLayout);

    }

    /**
     * 设置顶部摘要
     */
    public void setTopSummaryData(double recieptDouble, double checkingscore, int tradeTotalCount, int checkingTradeCount) {
        // The doubles are turned into strings by concatenation before being passed to the
        // formatter.
        passReceiptTextView.setText(StringUtil.getFormatDecimalString(recieptDouble + "", 0));
        checkingReceiptTextView.setText(StringUtil.getFormatDecimalString(checkingscore + "", 0));
        summaryInfoTextView.setText("共计" + tradeTotalCount + "流水,其中" + checkingTradeCount + "笔等待审核");
    }

    /**
     * Looks up the three tab layouts inside whichever strip is given, so the header strip and the
     * floating strip share the same ids.
     */
    public void setHeaderTitleClickEvent(View v) {
        v.findViewById(R.id.tab1Layout).setOnClickListener(this);
        v.findViewById(R.id.tab2Layout).setOnClickListener(this);
        v.findViewById(R.id.tab3Layout).setOnClickListener(this);

    }

    /**
     * 监听listview滑到顶部
     */
    private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrolledState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The float check runs only while the first visible row index is at most 5; further
            // down, the floating strip keeps whatever visibility it last had.
            if (firstVisibleItem <= 5) {
                if (floatLayout != null && headerTitleLayout != null) {
                    int top = headerTitleLayout.getTop();
                    // A top of 0 or less means the header strip has reached or passed the list
                    // top; for example, a top of -10 shows the floating copy and a top of 40 hides
                    // it.
                    if (top <= 0) {
                        floatLayout.setVisibility(View.VISIBLE);

                    } else
                        floatLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 切换tab
     *
     */
    private void switchTitleTabView(int type) {
        // Skips work when detached or when the type is unchanged, so tapping the active tab again
        // does not repaint it, although onClick still refilters.
        if (getActivity() == null || isDetached() || currentType == type) return;

        currentType = type;

        TextView tab1TextView1 = (TextView) headerTitleLayout.findViewById(R.id.tab1TextView);
        TextView tab1TextView2 = (TextView) floatLayout.findViewById(R.id.tab1TextView);

        TextView tab2TextView1 = (TextView) headerTitleLayout.findViewById(R.id.tab2TextView);
        TextView tab2TextView2 = (TextView) floatLayout.findViewById(R.id.tab2TextView);

        TextView tab3TextView1 = (TextView) headerTitleLayout.findViewById(R.id.tab3TextView);
        TextView tab3TextView2 = (TextView) floatLayout.findViewById(R.id.tab3TextView);

        View tab1Layout1 = headerTitleLayout.findViewById(R.id.tab1Layout);
        View tab1Layout2 = floatLayout.findViewById(R.id.tab1Layout);

        View tab2Layout1 = headerTitleLayout.findViewById(R.id.tab2Layout);
        View tab2Layout2 = floatLayout.findViewById(R.id.tab2Layout);

        View tab3Layout1 = headerTitleLayout.findViewById(R.id.tab3Layout);
        View tab3Layout2 = floatLayout.findViewById(R.id.tab3Layout);

        // color_main marks the selected tab and color_aaaaaa the others.
        int color_green = getResources().getColor(R.color.color_main);
        int color_gray = getResources().getColor(R.color.color_aaaaaa);

        // Each case sets the selected state, text colour and background on both strips; a
        // background resource of 0 clears the background of unselected tabs.
        switch (currentType) {
            case TYPE_HOT:
                tab1TextView1.setSelected(true);
                tab1TextView2.setSelected(true);
                tab2TextView1.setSelected(false);
                tab2TextView2.setSelected(false);
                tab3TextView1.setSelected(false);
                tab3TextView2.setSelected(false);
                tab1TextView1.setTextColor(color_green);
                tab1TextView2.setTextColor(color_green);
                tab2TextView1.setTextColor(color_gray);
                tab2TextView2.setTextColor(color_gray);
                tab3TextView1.setTextColor(color_gray);
                tab3TextView2.setTextColor(color_gray);
                tab1Layout1.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                tab1Layout2.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                tab2Layout1.setBackgroundResource(0);
                tab2Layout2.setBackgroundResource(0);
                tab3Layout1.setBackgroundResource(0);
                tab3Layout2.setBackgroundResource(0);
                break;
            case TYPE_CASHING:
                tab1TextView1.setSelected(false);
                tab1TextView2.setSelected(false);
                tab2TextView1.setSelected(true);
                tab2TextView2.setSelected(true);
                tab3TextView1.setSelected(false);
                tab3TextView2.setSelected(false);

                tab1TextView1.setTextColor(color_gray);
                tab1TextView2.setTextColor(color_gray);
                tab2TextView1.setTextColor(color_green);
                tab2TextView2.setTextColor(color_green);
                tab3TextView1.setTextColor(color_gray);
                tab3TextView2.setTextColor(color_gray);

                tab1Layout1.setBackgroundResource(0);
                tab1Layout2.setBackgroundResource(0);
                tab2Layout1.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                tab2Layout2.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                tab3Layout1.setBackgroundResource(0);
                tab3Layout2.setBackgroundResource(0);
                break;
            case TYPE_GOODS:
                tab1TextView1.setSelected(false);
                tab1TextView2.setSelected(false);
                tab2TextView1.setSelected(false);
                tab2TextView2.setSelected(false);
                tab3TextView1.setSelected(true);
                tab3TextView2.setSelected(true);

                tab1TextView1.setTextColor(color_gray);
                tab1TextView2.setTextColor(color_gray);
                tab2TextView1.setTextColor(color_gray);
                tab2TextView2.setTextColor(color_gray);
                tab3TextView1.setTextColor(color_green);
                tab3TextView2.setTextColor(color_green);

                tab1Layout1.setBackgroundResource(0);
                tab1Layout2.setBackgroundResource(0);
                tab2Layout1.setBackgroundResource(0);
                tab2Layout2.setBackgroundResource(0);
                tab3Layout1.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                tab3Layout2.setBackgroundResource(R.drawable.wallet_exchange_tab_bg_selected);
                break;
        }
    }

    /**
     * The user's chosen tab index (default 0, hot), kept apart from currentType so that a cache
     * load or network reload brings the same tab back.
     */
    int currentTab = 0;

    /**
     * 筛选list
     */
    private void filterListData() {
        ArrayList<ExchangeInfo> newList = new ArrayList<ExchangeInfo>();
        // TYPE_CASHING keeps items with type 0, TYPE_GOODS keeps every other type, and TYPE_HOT
        // keeps items with isHot == 1 whatever their type. A null originalList gives the adapter an
        // empty list.
        if (originalList != null && currentType != TYPE_HOT) {
            for (ExchangeInfo item : originalList) {
                if (currentType == TYPE_CASHING) {
                    if (item.type == 0) {
                        newList.add(item);
                    }
                } else if (currentType == TYPE_GOODS) {
                    if (item.type != 0) {
                        newList.add(item);
                    }
                }
            }
        } else if (originalList != null) {
            for (ExchangeInfo item : originalList) {
                if (item.isHot == 1) {
                    newList.add(item);
                }
            }
        }
        // The adapter gets a new list on each call, so every filter pass replaces what is shown.
        adapter.refreshList(newList);
    }
    // ======================Request========================

    /**
     * 兑换商城列表
     */
    private void getListData() {
        GApp.instance().getWtHttpManager().getExchangeMallList(this, "", GET_LIST_DATA);
    }

    // =========== 显示状态Layout=========
    private void showContentLayout() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        // 显示数据加载中等待状态
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    // ==========================Listener=============
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the row id cast to int; a null result opens nothing.
        ExchangeInfo item = adapter.getItem((int) id);
        if (item != null) {
            ExchangeItemDetailActivity.startThisActivity(this, item, ACTIVITY_RESULT_EXCHANGE_ITEM);
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_LIST_DATA:
                // The content state is shown and the refresh indicators stop before the null
                // check, so a null parser leaves the previous list and cache in place.
                ExchangeMallListParser parser = (ExchangeMallListParser) resultData.inflater();
                showContentLayout();
                listView.stopRefresh();
                listView.stopLoadMore();
                if (parser != null) {
                    originalList = parser.list;
                    // Any currentTab outside 0 to 2 falls back to the hot tab.
                    switch (currentTab) {
                        case 0:
                            switchTitleTabView(TYPE_HOT);
                            break;
                        case 1:
                            switchTitleTabView(TYPE_CASHING);
                            break;
                        case 2:
                            switchTitleTabView(TYPE_GOODS);
                            break;
                        default:
                            switchTitleTabView(TYPE_HOT);
                            break;
                    }
                    // Filtering runs after the tab switch, because filterListData branches on the
                    // currentType that switchTitleTabView has just set.
                    filterListData();

                    if (FileUtil.isHasSdcard()) {
                        // The raw reply text is cached only after a successful parse and with an
                        // sd card present; initData parses it again on the next start.
                        CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
                    }
                }
                break;
            default:
                // A success callback for any token other than the list request shows the error
                // state.
                showErrorLayout();
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_LIST_DATA:
                // A failed list request replaces the list with the error layout, whose retry
                // button calls getListData again.
                showErrorLayout();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                // Retry shows the loading state itself and requests the list directly, without
                // going through the list refresh.
                showLoadingLayout();
                getListData();
                break;
            case R.id.tab1Layout:
                // currentTab is set before switching, so later reloads keep this tab.
                currentTab = 0;
                switchTitleTabView(TYPE_HOT);
                filterListData();
                break;
            case R.id.tab2Layout:
                currentTab = 1;
                switchTitleTabView(TYPE_CASHING);
                filterListData();
                break;
            case R.id.tab3Layout:
                currentTab = 2;
                switchTitleTabView(TYPE_GOODS);
                filterListData();
                break;
            default:
                break;
        }
    }

    /**
     * startActivityForResult 回调
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_EXCHANGE_ITEM:
                    // Fetches the list again after the detail screen reports RESULT_OK, so changes
                    // from the exchange show up.
                    getListData();
                    break;
                default:
                    break;
            }
        }
    }

}
