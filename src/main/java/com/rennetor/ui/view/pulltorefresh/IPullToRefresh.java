/*
 * Contract for a list with pull-to-refresh and load-more; the owner gets callbacks through
 * OnRefreshListener and ends each operation with stopRefresh or stopLoadMore.
 */
package com.rennetor.ui.view.pulltorefresh;

/**
 * 下拉刷新 / 上拉加载更多 的列表接口
 */
public interface IPullToRefresh {

    interface OnRefreshListener {
        /** 下拉刷新, 或 startRefreshing() */
        void onRefresh();

        /** 上拉或点击底部 "查看更多" */
        void onLoadMore();
    }

    void setOnRefreshListener(OnRefreshListener listener);

    void setPullRefreshEnable(boolean enable);

    void setPullLoadEnable(boolean enable);

    void startRefreshing();

    void stopRefresh();

    void stopLoadMore();
}
