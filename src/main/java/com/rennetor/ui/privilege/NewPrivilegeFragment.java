/*
 * Loads the user's coupons or discount cards, chosen by the flag given at construction, into a
 * pull-to-refresh list. Refresh resets the lastId cursor to 0 and load-more reuses it; both go
 * through httpGetCoupons, whose response comes back to onSuccessful by token. Each successful
 * response reports its total through RefreshListener, replaces or extends the rows, and moves the
 * cursor to the last row's claimCode. Network errors, empty results and a retry button switch
 * among the list, no-data and error layouts, and a notice callback updates a matching row's
 * status.
 */
package com.rennetor.ui.privilege;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.entity.CouponInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CouponParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.MyCouponListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

public class NewPrivilegeFragment extends BaseFragment implements UICallBack, View.OnClickListener,MsgNoticeManager.MsgNoticeListener{
    PullToRefreshListView lv;
    private View nodataView, errorView;
    MyCouponListAdapter adapter;
    private static final int TOKEN_GET_MYCOUPONS = 804;
    private static final int TOKEN_GET_MYDIS = 805;
    // 下拉刷新 和 加载更多
    private int pagesize = 15;
    /**
     * Paging cursor: 0 means the next request is for the first page. After each non-empty response
     * it holds the last row's claimCode read as a long.
     */
    private long lastId = 0;
    private int type = 2;
    RefreshListener ll;
    public static final int FLAG_DISCOUNT = 0;
    public static final int FLAG_COUPON = 1;
    /**
     * Stays FLAG_DISCOUNT when the no-argument constructor is used.
     */
    private int mflag = 0;
    ArrayList<CouponInfo> data = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.activity_privilege_fragment_list, container, false);
        initView(vs);
        return vs;
    }

    private void initView(View s) {
        lv = (PullToRefreshListView) s.findViewById(R.id.list_coupon);
        adapter = new MyCouponListAdapter(getActivity());

        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the cursor first makes onSuccessful replace the rows instead of
                // appending to them.
                lastId = 0;
                httpGetCoupons();
            }

            @Override
            public void onLoadMore() {
                // Load-more only sends a request once an earlier page has set a cursor.
                if (lastId > 0) {
                    httpGetCoupons();
                }

            }
        });
        lv.startRefreshing();
        nodataView = s.findViewById(R.id.noDataLayout);
        errorView = s.findViewById(R.id.errorLayout);
        // The retry button is handled in onClick, which restarts the list refresh.
        errorView.findViewById(R.id.retryBtn).setOnClickListener(this);

    }
    public void setRefreshListener(RefreshListener listener){
        ll = listener;
    }
    public NewPrivilegeFragment() {
    }

    public NewPrivilegeFragment(int flag){
        mflag = flag;
    }
    public void httpGetCoupons() {
        // Coupons are requested with type 2 and TOKEN_GET_MYCOUPONS, anything else with type 1 and
        // TOKEN_GET_MYDIS. lastId is sent as a string, such as "0" for the first page, with a page
        // size of 15.
        if(mflag==FLAG_COUPON){
            type = 2;
            GApp.instance().getWtHttpManager()
            .getMyCouponsBy(this, 1, pagesize, lastId + "", type, 1, 1, TOKEN_GET_MYCOUPONS);
        }else{
            type = 1;
            GApp.instance().getWtHttpManager()
            .getMyCouponsBy(this, 1, pagesize, lastId + "", type, 1, 1, TOKEN_GET_MYDIS);
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Both token branches run the same steps. They differ only in which RefreshListener
        // argument carries the total, with -1 in the other one.
        switch (token) {
            case TOKEN_GET_MYCOUPONS :
                dismissDialog();
                lv.stopRefresh();
                // lastId still holds the cursor this request was sent with, so a value above 0
                // means the response answers a load-more.
                if (lastId > 0) {
                    lv.stopLoadMore();
                }
                if (resultData != null && resultData.isSuccess()) {
                    CouponParser p = (CouponParser) resultData.inflater();
                    p.parser(resultData.getDataStr());
                    // The total is reported before the rows are checked, so the tab count updates
                    // even when the page is empty.
                    int total = p.total;
                    if(ll!=null){
                        ll.onRefresh(-1, total, 0);
                    }
                    ArrayList<CouponInfo> ml = p.coupons;
                    if (ml != null && ml.size() > 0) {
                        // Only a first-page response clears the old rows; later pages append to
                        // them.
                        if (lastId == 0) {
                            data.clear();
                        }
                        data.addAll(ml);
                        adapter.refreshList(data);
                        lastId = Long.valueOf(ml.get(ml.size() - 1).claimCode);
                        // Example with pagesize 15: a page of 15 rows keeps load-more on, while a
                        // page of 9 means the end was reached and turns it off.
                        if (ml.size() < pagesize) {
                            lv.setPullLoadEnable(false);
                        } else {
                            lv.setPullLoadEnable(true);
                        }
                        showContentLayout();
                    } else {
                        // An empty first page shows the no-data layout. An empty later page keeps
                        // the rows, disables load-more and shows a toast.
                        if (lastId == 0) {
                            showNoDataLayout();
                        } else {
                            lv.setPullLoadEnable(false);
                            ToastUtil.showShort("没有更多数据了");
                        }
                    }
                }
                break;
            case TOKEN_GET_MYDIS :
                dismissDialog();
                lv.stopRefresh();
                if (lastId > 0) {
                    lv.stopLoadMore();
                }
                if (resultData != null && resultData.isSuccess()) {
                    CouponParser p = (CouponParser) resultData.inflater();
                    p.parser(resultData.getDataStr());
                    int total = p.total;
                    if(ll!=null){
                        ll.onRefresh(total,-1,0);
                    }
                    ArrayList<CouponInfo> ml = p.coupons;
                    if (ml != null && ml.size() > 0) {
                        if (lastId == 0) {
                            data.clear();
                        }
                        data.addAll(ml);
                        adapter.refreshList(data);
                        lastId = Long.valueOf(ml.get(ml.size() - 1).claimCode);
                        if (ml.size() < pagesize) {
                            lv.setPullLoadEnable(false);
                        } else {
                            lv.setPullLoadEnable(true);
                        }
                        showContentLayout();
                    } else {
                        if (lastId == 0) {
                            showNoDataLayout();
                        } else {
                            lv.setPullLoadEnable(false);
                            ToastUtil.showShort("没有更多数据了");
                        }
                    }
                }
                break;
            default :
                break;

        }

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        lv.stopRefresh();
        lv.stopLoadMore();
        // A failure on a later page keeps the rows already shown; only a failed first page
        // switches to the error layout.
        if (lastId == 0) {
            showErrorLayout();
        }
        dismissDialog();
    }

    private void showNoDataLayout() {
        nodataView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        nodataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
    }

    private void showErrorLayout() {
        nodataView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        errorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn :
                if (lv != null)
                    lv.startRefreshing();
                break;

            default :
                break;
        }
    }
    @Override
    public void onStatusChange(String key, String values) {
        // Acts only on the pref.msg.notice.check key while this fragment is not hidden. Each row
        // whose claimCode equals the value gets couponStatus 2, and the adapter then redraws.
        if("pref.msg.notice.check".equals(key)&&!isHidden()){
            if(StringUtil.isEmptyString(values))
                return;
            if(data!=null&&data.size()>0){
                for(int i=0;i<data.size();i++){
                    if(values.equals(data.get(i).claimCode)){
                        CouponInfo cin = data.get(i);
                        cin.couponStatus = 2;
                        data.set(i, cin);
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, its list refresh is restarted.
        if (!hidden&&lv!=null) {
            lv.startRefreshing();
        }
    }
    /**
     * Receives each load's total. A discount load passes it as disCount and a coupon load as
     * coupon, with -1 in the other slot, and errorCode is 0 in every call shown here.
     */
    public interface RefreshListener{
        void onRefresh(int disCount,int coupon,int errorCode);
    }
}
