/*
 * Shows the user's notice messages in a pull-to-refresh list, loaded one page at a time from the
 * HTTP manager, with replies arriving through the UICallBack methods. Refresh and load-more both
 * call getListData. The reply handler advances the shared paging state (pageIndex, lastId) and
 * appends to the adapter's list. Four views (error, loading, no data, list) are switched so that
 * exactly one is visible at a time. Opening the view clears the system notice badge, and every
 * show or resume reloads the list if the stored message notice count is above zero.
 */
package com.rennetor.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.NoticeMsgInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.NoticeMsgListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.NoticeMsgListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class NoticeMsgListFragment extends BaseFragment implements
        UICallBack, View.OnClickListener {
    /**
     * Token sent with the list request and checked in both callbacks to tell its replies apart.
     */
    private static final int REQUEST_GET_LIST = 0;

    private PullToRefreshListView listView;
    private NoticeMsgListAdapter adapter;
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    /**
     * Incremented after each page that adds items; only onRefresh resets it to 1.
     */
    private int pageIndex = 1;// 请求第几页，1为刷新

    /**
     * Sent with the next request. The value 0 marks a refresh, which makes the reply handler clear
     * the list before appending.
     */
    private long lastId = 0;// 本页最后一个ID

    /**
     * A page shorter than this is taken as the last one and turns off load-more.
     */
    private final int PAGE_SIZE = 12;// 请求数据条数

    public NoticeMsgListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_my_msg_list, container,
                false);
        initView(vs);
        return vs;
    }

    private void initView(View vs) {
        listView = (PullToRefreshListView) vs.findViewById(R.id.listView);
        // The adapter starts with no list; the reply handler creates one when getList returns
        // null.
        adapter = new NoticeMsgListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        errorLayout = vs.findViewById(R.id.errorLayout);
        loadingLayout = vs.findViewById(R.id.loadingLayout);
        noDataLayout = vs.findViewById(R.id.noDataLayout);

        // Refresh restarts paging from page 1 with lastId 0, while load-more reuses the values
        // left by the last successful page.
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                lastId = 0;
                getListData();
            }

            @Override
            public void onLoadMore() {
                getListData();
            }

        });
        vs.findViewById(R.id.retryBtn).setOnClickListener(this);
        // getListData is called only from the refresh listener, so the first load here depends on
        // startRefreshing; the loading view covers the list until a reply arrives.
        showLoadingLayout();
        listView.startRefreshing();
        setRead();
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

    private void getListData() {
        GApp.instance().getWtHttpManager()
                .getNoticeMsgList(this, lastId, pageIndex, PAGE_SIZE, REQUEST_GET_LIST);
    }

    /**
     * Acts only when the stored system notice count is above zero: it resets the stored count,
     * tells MsgNoticeManager listeners it is now "0", and reports the notices as read to the
     * server.
     */
    private void setRead() {
        int num = UserPrefManager.getPrefInt("pref.my.sys.notice", 0);
        if (num > 0) {
            UserPrefManager.setPrefInt("pref.my.sys.notice", 0);
            MsgNoticeManager.notifyStatusChange("pref.my.sys.notice", "0");
            GApp.instance().getWtHttpManager().setPushRead(this, "user_sys_notify", -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry shows the loading view again and restarts from a refresh, as on first open.
            case R.id.retryBtn:
                showLoadingLayout();
                listView.startRefreshing();
                break;
            default:
                break;
        }

    }

    /**
     * Zeroes the stored message notice count before reloading, so a later show or resume does not
     * reload again for the same notices.
     */
    public void startNoticeRefesh() {
        UserPrefManager.setPrefInt("pref.msg.notify", 0);
        MsgNoticeManager.notifyStatusChange("pref.msg.notify", "0");
        listView.startRefreshing();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible and the stored count is above zero;
        // hiding does nothing.
        if (!hidden) {
            int notice = UserPrefManager.getPrefInt("pref.msg.notify", 0);
            LogUtil.show("notice:" + notice);
            if (notice > 0) {
                startNoticeRefesh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same visibility check on every resume as well as on show and hide.
        onHiddenChanged(false);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // An unsuccessful reply toasts the server message; for the list it also shows the error
        // view, as a network error does.
        if (resultData == null || !resultData.isSuccess()) {
            if (resultData != null) {
                ToastUtil.showShort(resultData.msg_text);
            }
            onNetError(0, null, taskId, token);
            return;
        }

        switch (token) {
            case REQUEST_GET_LIST:
                // Shows the list and stops both the refresh and load-more animations before
                // parsing, so they also stop when the parser or the page is empty.
                showContentLayout();
                listView.stopLoadMore();
                listView.stopRefresh();

                NoticeMsgListParser parser = (NoticeMsgListParser) resultData
                        .inflater();
                if (parser == null) {
                    return;
                }
                ArrayList<NoticeMsgInfo> newList = parser.list;
                // An empty page on a refresh means there are no notices, and an empty later page
                // means the end was reached. In both cases load-more is turned off.
                if (newList == null || newList.size() <= 0) {
                    if (pageIndex == 1) {
                        showNoDataLayout();
                    } else {
                        ToastUtil.showShort("已经到底了~");
                    }

                    listView.setPullLoadEnable(false);
                    return;
                }

                synchronized (NoticeMsgListFragment.this) {
                    showContentLayout();
                    // Example: page 1 ended at id 88, so pageIndex is 2 and lastId is 88. A
                    // load-more reply that also ends at 88 is dropped, and pageIndex stays at 2.
                    long pageLastId = newList.get(newList.size() - 1).id;
                    // 如果 pageLastId等于上一页最后一个，不继续
                    if (pageIndex != 1 && pageLastId == lastId) {// 没有更多的数据了
                        return;
                    }
                    ArrayList<NoticeMsgInfo> currentList = adapter.getList();
                    if (currentList == null)
                        currentList = new ArrayList<NoticeMsgInfo>();
                    // Clearing depends on lastId, which onRefresh resets to 0. A refresh therefore
                    // replaces the list, while later pages append to it.
                    if (lastId == 0) {
                        currentList.clear();
                    }
                    lastId = pageLastId;
                    pageIndex++;
                    currentList.addAll(newList);
                    adapter.refreshList(currentList);
                    // Example: a page of 12 items keeps load-more on, while a page of 5 turns it
                    // off.
                    if (newList.size() < PAGE_SIZE) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
                break;
        }

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId,
                           int token) {
        // Only a failed list request changes the view; other failures are ignored here.
        if (token == REQUEST_GET_LIST) {
            showErrorLayout();
        }
    }

}
