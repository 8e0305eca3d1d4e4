/*
 * Shows a paged list of welfare messages in a pull-to-refresh list, first from a cached response
 * and then from the network. A refresh sets lastId to 0 and requests the first page, and a
 * load-more requests the page after lastId. onSuccessful then replaces or appends items, saves the
 * raw response to the cache, moves lastId to the last item, and enables load-more only after a
 * full page. Four layouts (list, loading, error, no-data) are switched so that one is visible at a
 * time. A stored unread-welfare counter triggers a refresh whenever the fragment is shown or
 * resumed.
 */
package com.rennetor.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.MessageInfo;
import com.rennetor.entity.WelfareCustomerInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WelfareCustomerListParser;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.WelfareListAdapter;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdListActivity2;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 福利消息fragment
 *
 */
public class WelfareFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final int REQUEST_GET_SHOP_LIST = 1;
    /**
     * Token sent with each list request and matched in onSuccessful to route the response.
     */
    private static final int TOKEN_WELFAREBACK = 2;
    /**
     * Only used to decide whether another page may exist: a page shorter than this turns load-more
     * off.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Cache key under which the raw response text is saved on the SD card and read back in
     * initData.
     */
    private static final String cacheKey = "message.welfareList";

    private PullToRefreshListView listView;
    private WelfareListAdapter adapter = null;
    /** 福利消息列表 */
    private ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();

    /**
     * Paging cursor: 0 means the first page, otherwise the id of the last loaded item, sent so the
     * server returns the items after it.
     */
    private long lastId;
    private View loadingLayout, errorLayout, noMessageLayout;
    private TextView msgTv;
    View walletMsgIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_main_welfare, container, false);
        initView(vs);
        initData();
        return vs;
    }

    private void initView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        // The adapter starts with the empty messages list; later content arrives through
        // refreshList.
        adapter = new WelfareListAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A zero cursor makes onSuccessful clear the list before adding, so a refresh
                // replaces rather than appends.
                lastId = 0;
                httpGetList();
            }

            @Override
            public void onLoadMore() {
                // lastId is kept, so the request continues after the last loaded item.
                httpGetList();
            }
        });
        // Pauses image loading while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);
        errorLayout = v.findViewById(R.id.errorLayout);
        loadingLayout = v.findViewById(R.id.loadingLayout);
        noMessageLayout = v.findViewById(R.id.noMessageLayout);
        noMessageLayout.setOnClickListener(this);
        msgTv = (TextView) v.findViewById(R.id.noDataTextView);
        // Retry and the no-message view share one handler in onClick.
        v.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        if (FileUtil.isHasSdcard()) {
            // Shows the cached list, if any, ahead of the network refresh; since lastId is still
            // 0, the first network page replaces it.
            CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {

                @Override
                public void onGetCache(String str) {
                    if (StringUtil.isEmptyString(str)) {
                        return;
                    }
                    WelfareCustomerListParser paser = new WelfareCustomerListParser();
                    paser.parser(str);
                    WelfareCustomerInfo welfareMsgInfo = paser.welfareMsgInfo;
                    if (welfareMsgInfo != null) {
                        ArrayList<MessageInfo> m = welfareMsgInfo.messageInfo;
                        if (m != null && m.size() > 0) {
                            adapter.refreshList(m);
                            showContentLayout();
                        }
                    }
                }
            });
        }
        // Showing the loading layout also tells startNoticeRefesh that the first load is still
        // running.
        showLoadingLayout();
        listView.startRefreshing();
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    /**
     * Each show method makes one of the four layouts visible and hides the other three.
     */
    private void showContentLayout() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        noMessageLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        msgTv.setText("暂无福利哦!");
    }

    private void httpGetList() {
        // Passes this fragment as callback, lastId as the cursor and TOKEN_WELFAREBACK so the
        // response reaches the welfare branch of onSuccessful.
        GApp.instance().getWtHttpManager().getCustomerWelfareList(this, "v2_user_welfare", lastId, TOKEN_WELFAREBACK);
    }

    public void setMsgRead() {
        // Sets the stored unread-welfare counter back to 0.
        UserPrefManager.setPrefInt("pref.msg.welfare", 0);
    }

    /**
     * Clears the counter, broadcasts "0" for the same key, then refreshes the list.
     */
    public void startNoticeRefesh() {
        UserPrefManager.setPrefInt("pref.msg.welfare", 0);
        MsgNoticeManager.notifyStatusChange("pref.msg.welfare", "0");
        if (loadingLayout.getVisibility() != View.VISIBLE) { // 首次加载中不重复请求(两次首页结果会叠加)
            listView.startRefreshing();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onResume also calls this with false, so a pending counter above 0 refreshes the list
        // both when the fragment is unhidden and when it resumes.
        if (!hidden) {
            MobclickAgent.onEvent(getActivity(), "message_1");
            int notice = UserPrefManager.getPrefInt("pref.msg.welfare", 0);
            if (notice > 0) {
                startNoticeRefesh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onHiddenChanged(false);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Responses that report failure show the retry view.
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case TOKEN_WELFAREBACK:
                    // Any successful response first switches to the list; the empty-data branches
                    // below may then switch to no-data.
                    showContentLayout();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    WelfareCustomerListParser paser = (WelfareCustomerListParser) resultData.inflater();
                    if (paser != null) {
                        WelfareCustomerInfo welfareMsgInfo = paser.welfareMsgInfo;
                        if (welfareMsgInfo != null) {
                            ArrayList<MessageInfo> welfareMessage = welfareMsgInfo.messageInfo;
                            if (welfareMessage != null && welfareMessage.size() > 0) {
                                // With lastId 0 the current items are cleared first; with a cursor
                                // such as 57 the new page is appended after them.
                                ArrayList<MessageInfo> currentList = adapter.getList();
                                if (currentList == null) {
                                    currentList = new ArrayList<MessageInfo>();
                                }
                                if (lastId == 0) {
                                    currentList.clear();
                                }
                                // Every non-empty page is cached, so the cache holds the most
                                // recently fetched page, which may be a load-more page.
                                if (FileUtil.isHasSdcard()) {
                                    CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
                                }
                                // Example: a page of 12 items ending with id 79 sets lastId to 79
                                // and keeps load-more on; a page of 5 turns it off.
                                lastId = welfareMessage.get(welfareMessage.size() - 1).id;
                                currentList.addAll(welfareMessage);
                                adapter.refreshList(currentList);
                                listView.setPullLoadEnable(welfareMessage.size() >= PAGE_SIZE);
                            } else {
                                // An empty first page switches to the no-data layout; any empty
                                // page turns off load-more.
                                if (lastId == 0) {
                                    showNoDataLayout();
                                }
                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            // A response without welfare info shows no-data even if items were
                            // already listed.
                            showNoDataLayout();
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        // A null parser shows no-data and leaves load-more as it was.
                        showNoDataLayout();
                    }
                    break;
            }
        } else {
            // A failed result shows the error layout even over an existing list, unlike
            // onNetError.
            listView.stopRefresh();
            listView.stopLoadMore();
            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        listView.stopRefresh();
        listView.stopLoadMore();
        // A list already shown stays after a failed refresh or load-more.
        if (listView.getVisibility() != View.VISIBLE) {
            showErrorLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageInfo messageInfo = adapter.getItem(position - 1);// 头部占1个位子
        // Every branch below needs target_id, so items without one do nothing.
        if (messageInfo == null || StringUtil.isEmptyString(messageInfo.target_id)) {
            return;
        }
        // app_type picks the destination; types outside 100 to 108 do nothing. Types 100 and 101
        // parse target_id as an int, so a non-numeric id throws NumberFormatException.
        switch ((int) messageInfo.app_type) {
            case 100:
                ShopDetailActivity.startThisActivity(getActivity(), Integer.parseInt(messageInfo.target_id));
                break;
            case 101:
                GoodsDetailActivity.startThisActivity(getActivity(), Integer.parseInt(messageInfo.target_id));
                break;
            case 102:
                // Type 102 uses the two-argument form with a fixed title; type 106 below uses the
                // one-argument form.
                PrivilegeDetailActivity.startCouponDetail(getActivity(), "店铺扩展页面", messageInfo.target_id);
                break;
            case 103:
                // 跳转商品列表
                AdGoodsListActivity.startThisActivity(getActivity(), "" + messageInfo.target_id);
                break;
            case 104:
                // 跳转店铺列表
                AdShopListActivity.startThisActivity(getActivity(), "" + messageInfo.target_id);
                break;
            case 105:
                AdListActivity.startThisActivity(getActivity(), "" + messageInfo.target_id);
                break;
            case 106:
                PrivilegeDetailActivity.startCouponDetail(getActivity(), "" + messageInfo.target_id);
                break;
            case 107:
                AdListActivity2.startThisActivity(getActivity(), "" + messageInfo.target_id,
                        AdListActivity2.FLAG_COUPON_LIST);
                break;
            case 108:
                AdListActivity2.startThisActivity(getActivity(), "" + messageInfo.target_id,
                        AdListActivity2.FLAG_COUPON_BUY_LIST);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.retryBtn:
            case R.id.noMessageLayout:
                // Shows the loading layout before refreshing, so startNoticeRefesh will not start
                // a second request meanwhile.
                showLoadingLayout();
                listView.startRefreshing();
                break;
        }
    }

}
