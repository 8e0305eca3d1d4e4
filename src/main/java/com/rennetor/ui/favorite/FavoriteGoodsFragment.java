/*
 * Lists the user's favorite goods page by page in a pull-to-refresh list, switching between
 * loading, content, error and no-data layouts. On start, a cached first page is shown if one
 * exists, then a refresh is started. Refresh resets page and lastId, while load-more sends their
 * current values. Each successful page advances page, sets lastId to its last goodsId and appends
 * its items. A first page replaces the list and is written to the cache.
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
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.adapter.FavoriteGoodsListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FavoriteGoodsFragment extends BaseFragment implements UICallBack,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int REQUEST_GET_GOODS_LIST = 1;

    /**
     * A page returning fewer items than this disables load-more.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Key under which the raw first-page response is stored and read back.
     */
    private static final String cacheKey = "favorite.goodsList";

    private PullToRefreshListView listView;
    private FavoriteGoodsListAdapter adapter = null;
    private ArrayList<GoodsBaseInfo> goodList = new ArrayList<GoodsBaseInfo>();
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;

    /**
     * Number of the next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * goodsId of the last item received, sent with the next request; 0 on refresh.
     */
    private long lastId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_main_goods, container, false);
        initView(vs);
        initData();
        return vs;
    }

    private void initView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.goodlist);
        adapter = new FavoriteGoodsListAdapter(getActivity(), goodList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging so the next success replaces the list.
                page = 1;
                lastId = 0;
                MobclickAgent.onEvent(getActivity(), "collection_1");
                httpGetGoodsList();
            }

            @Override
            public void onLoadMore() {
                MobclickAgent.onEvent(getActivity(), "collection_2");
                httpGetGoodsList();
            }
        });
        listView.setOnItemClickListener(this);
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);
        noDataLayout = v.findViewById(R.id.noDataLayout);
        v.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        showLoadingLayout();
        // The cache is read only when external storage exists; cached text is parsed like a
        // network response and shown only if it holds items.
        if (FileUtil.isHasSdcard()) {
            CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!StringUtil.isEmptyString(cache)) {
                        GoodsListParser paser = new GoodsListParser();
                        paser.parser(cache);
                        ArrayList<GoodsBaseInfo> m = paser.goodsList;
                        if (m != null && m.size() > 0) {
                            adapter.refreshList(m);
                            showContentLayout();
                        }
                    }
                }
            });
        }
        // Starts the list's refresh whether or not a cache was found.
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

    private void httpGetGoodsList() {
        GApp.instance().getWtHttpManager().getFavoriteGoodsList(this, page, PAGE_SIZE, lastId, REQUEST_GET_GOODS_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows count in position, so they are subtracted to index the adapter.
        position -= listView.getHeaderViewsCount();
        GoodsBaseInfo goodsInfo = adapter.getItem(position);
        if (goodsInfo != null) {
            GoodsDetailActivity.startThisActivity(getActivity(), goodsInfo.goodsId);
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // An unsuccessful result shows the error layout as a network error does; page and lastId
        // stay unchanged.
        if (resultData == null || !resultData.isSuccess()) {
            onNetError(0, null, taskId, token);
            return;
        }
        switch (token) {
            case REQUEST_GET_GOODS_LIST:
                showContentLayout();
                listView.stopRefresh();
                listView.stopLoadMore();
                GoodsListParser goodsP = (GoodsListParser) resultData
                        .inflater();
                ArrayList<GoodsBaseInfo> m = goodsP.goodsList;
                // An empty page shows the no-data layout on page 1 and a toast on later pages;
                // load-more is disabled in both cases.
                if (m == null || m.size() <= 0) {
                    if (page == 1) {
                        showNoDataLayout();
                    } else {
                        ToastUtil.showShort("已经到底了~");
                    }
                    listView.setPullLoadEnable(false);
                    return;
                }
                ArrayList<GoodsBaseInfo> currentList = adapter.getList();
                // Falls back to a new list if the adapter holds none.
                if (currentList == null) {
                    currentList = new ArrayList<GoodsBaseInfo>();
                }
                // The first page clears earlier items, so refresh replaces the list; only its raw
                // data is cached.
                if (page == 1) {
                    currentList.clear();
                    if (FileUtil.isHasSdcard()) {
                        CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
                    }
                }
                // For example, page 1 with 12 items ending at goodsId 345 sets lastId to 345 and
                // page to 2, and keeps load-more on; a next page of 5 items turns it off.
                lastId = m.get(m.size() - 1).goodsId;
                page++;
                currentList.addAll(m);
                adapter.refreshList(currentList);

                if (m.size() < PAGE_SIZE) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // A network error shows the error layout unless items are already listed, which stay.
        listView.stopRefresh();
        listView.stopLoadMore();
        // The list is visible once content has been shown, so existing items stay in place of the
        // error layout.
        if (listView.getVisibility() != View.VISIBLE) {
            showErrorLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry shows the loading layout and starts a new refresh.
            case R.id.retryBtn:
                showLoadingLayout();
                listView.startRefreshing();
                break;
        }
    }
}
