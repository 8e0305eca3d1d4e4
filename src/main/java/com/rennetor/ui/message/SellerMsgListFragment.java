package com.rennetor.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.adapter.SellerMsgListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Comment list for the seller. It pages with both a page number and the last id received, and it
 * keeps no cache.
 */
public class SellerMsgListFragment extends BaseFragment implements UICallBack, View.OnClickListener, AdapterView.OnItemClickListener {

    private final static int REQUEST_GET_LIST = 0;
    private final static int REQUEST_SET_READ = 1;
    private SellerMsgListAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Next page to request, starting at 1. It advances only when a page is appended.
     */
    private int pageIndex = 1;
    private long lastId = 0;
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    private final int PAGE_SIZE = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_seller_msg_list, container, false);
        initView(vs);
        return vs;
    }

    private void initView(View vs) {
        listView = (PullToRefreshListView) vs.findViewById(R.id.seller_listView);
        adapter = new SellerMsgListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        errorLayout = vs.findViewById(R.id.errorLayout);
        loadingLayout = vs.findViewById(R.id.loadingLayout);
        noDataLayout = vs.findViewById(R.id.noMessageLayout);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                // Both cursors go back to the start, so the next page replaces the list.
                lastId = 0;
                getListData();
            }

            @Override
            public void onLoadMore() {
                getListData();
            }
        });
        vs.findViewById(R.id.retryBtn).setOnClickListener(this);
        // The first load starts as soon as the views exist, not in onResume.
        showLoadingLayout();
        listView.startRefreshing();
        setRead();
    }

    /**
     * The stored comment count is zeroed before refreshing, so the next resume does not refresh
     * again.
     */
    public void startNoticeRefesh() {
        // 刷新消息，重置新消息通知数量
        UserPrefManager.setPrefInt("pref.msg.comment", 0);
        MsgNoticeManager.notifyStatusChange("pref.msg.comment", "0");
        listView.startRefreshing();
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void setRead() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            int cmt = UserPrefManager.getPrefInt("pref.msg.comment", 0);
            LogUtil.show("seller_cmt" + cmt);
            // The list refreshes only when new comments were counted.
            if (cmt > 0) {
                startNoticeRefesh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming runs the same unread check as the fragment becoming visible.
        onHiddenChanged(false);
    }

    private void getListData() {
        GApp.instance().getWtHttpManager().getUserCommentList(this, GApp.instance().getUid(), lastId, pageIndex, PAGE_SIZE,
                REQUEST_GET_LIST);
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

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The result is parsed without checking isSuccess. A null parser just leaves the list
        // shown with both indicators stopped.
        switch (token) {
        case REQUEST_GET_LIST:
            showContentLayout();
            listView.stopLoadMore();
            listView.stopRefresh();
            GoodsCommentListParser parser = resultData != null ? (GoodsCommentListParser) resultData.inflater() : null;
            if (parser != null) {
                ArrayList<GoodsCommentInfo> comments = parser.commentList;
                if (comments != null && comments.size() > 0) {
                    // The lock is held on the fragment while the cursors and the list are updated
                    // together.
                    synchronized (this) {
                        showContentLayout();
                        long mLastId = comments.get(comments.size() - 1).id;
                        // same last id on a later page means this page was already added
                        if (pageIndex != 1 && mLastId == lastId) {
                            // This break leaves both the lock and the switch, so pageIndex is not
                            // advanced and the list is untouched.
                            break;
                        } else {
                            lastId = mLastId;
                        }

                        ArrayList<GoodsCommentInfo> currentList = adapter.getList();
                        if (currentList == null) {
                            currentList = new ArrayList<GoodsCommentInfo>();
                        }
                        // Page 1 replaces earlier entries; later pages are appended.
                        if (pageIndex == 1) {
                            currentList.clear();
                        }
                        pageIndex++;
                        currentList.addAll(comments);
                        adapter.refreshList(currentList);
                        listView.setPullLoadEnable(comments.size() >= PAGE_SIZE);
                    }
                    break;
                } else if (comments != null && comments.size() == 0) {
                    showNoDataLayout();
                } else {
                    ToastUtil.showShort("已经到底了~");
                }
                listView.setPullLoadEnable(false);
            }
            break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Only a failed list request changes the layout; a list already shown stays.
        switch (token) {
        case REQUEST_GET_LIST:
            listView.stopRefresh();
            listView.stopLoadMore();
            if (listView.getVisibility() != View.VISIBLE) {
                showErrorLayout();
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so the header count is subtracted before the
        // adapter lookup.
        int index = position - listView.getHeaderViewsCount();
        GoodsCommentInfo info = adapter.getItem(index);
        if (null != info) {
            // Opens the goods page for the commented item and passes the comment along.
            GoodsDetailActivity.startThisActivity(getActivity(), info.goodsId, info);
        }
    }
}
