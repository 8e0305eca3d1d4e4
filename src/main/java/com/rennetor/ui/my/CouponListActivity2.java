/*
 * Shows a paged, pull-to-refresh list of the user's coupons, filtered by type, status and
 * is_valid. init turns the "flag" extra into those filters and a title, wires the adapter and
 * refresh callbacks, then loads page 1 and clears the new-coupon notice. Every load goes through
 * httpGetMyCoupons using the shared page, lastId and filter fields. onSuccessful and onNetError
 * then adjust page, lastId and the load-more switch according to the reply. Tapping a row opens
 * CouponDetailActivity for a result, and any RESULT_OK that comes back reloads from page 1.
 */
package com.rennetor.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.CouponInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.CouponParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.MyCouponListAdapter;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 特权券列表
 *
 */
public class CouponListActivity2 extends NetActivity implements View.OnClickListener, UICallBack, AdapterView.OnItemClickListener {
    /**
     * Intent extra key read in init; its value is expected to be one of the FLAG constants below.
     */
    public static final String KEY_TO = "flag";
    /**
     * 已使用的特权券
     */
    public static final int FLAG_USED = 1;
    /**
     * 过期的特权券
     */
    public static final int FLAG_TIMEOUT = 2;
    /**
     * 退款的特权券
     */
    public static final int FLAG_REFUND = 3;
    private PullToRefreshListView lv;
    private MyCouponListAdapter adapter;
    /**
     * page is 1-based and moves with refresh and load-more; page_size is both the count requested
     * and the threshold for deciding whether more pages may exist.
     */
    int page = 1, page_size = 15;
    private static final int RESULT_PAY = 1;
    /**
     * Cursor sent with each request: "0" for the first page, then the claimCode of the last item
     * of the latest full page.
     */
    String lastId = "0";
    private static final int TOKEN_GET_MY_COUPONS = 1;
    private static final int TOKEN_GET_HOT_COUPONS = 2;
    public final static int TOKEN_COUPON = 3;
    /**
     * Holds every page loaded so far; onItemClick indexes into it.
     */
    ArrayList<CouponInfo> data = new ArrayList<CouponInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_wallet);
        init();
    }

    /**
     * Filters sent with every list request; all three stay 0 unless init sets them from the flag.
     */
    private int type, status, is_valid;

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing flag or unknown value leaves all filters at 0. For example, FLAG_TIMEOUT
            // sets is_valid to 2 and leaves type and status at 0, which selects the expired title
            // below.
            int flag = intent.getIntExtra(KEY_TO, 0);
            switch (flag) {
                case FLAG_USED:// 已消费特权卷
                    status = 2;
                    type = 0;
                    is_valid = 0;
                    break;
                case FLAG_TIMEOUT:// 过期的特权券
                    is_valid = 2;
                    type = 0;
                    status = 0;
                    break;
                case FLAG_REFUND:// 退款的特权卷
                    type = 0;
                    is_valid = 0;
                    status = 3;
                    break;
            }
        }
        // The title is chosen in this order: status 2 (used), status 3 (refund), is_valid 2
        // (expired), otherwise the plain list title.
        if (status == 2) {
            setTitleView("已使用特权券", null);
        } else if (status == 3) {
            setTitleView("退款单", null);
        } else if (is_valid == 2) {
            setTitleView("已过期特权券", null);
        } else {
            setTitleView("特权券", null);
        }
        lv = (PullToRefreshListView) findViewById(R.id.card_list);
        adapter = new MyCouponListAdapter(this);
        lv.setAdapter(adapter);
        adapter.setOnCouponItemListener(new MyCouponListAdapter.OnCouponItemListener() {

            @Override
            public void result(int result) {

            }

            @Override
            public void payCoupon(CouponInfo info, int cType) {
                // 去支付
                OrderActivity.startOrderActivity(CouponListActivity2.this, info, RESULT_PAY);
            }

            @Override
            public void collectCoupon(CouponInfo info, int cType) {

            }
        });
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 with cursor "0" and re-enables load-more.
                page = 1;
                lastId = "0";
                lv.setPullLoadEnable(true);
                httpGetMyCoupons();
            }

            @Override
            public void onLoadMore() {
                // Load-more increments page before the request; an empty reply or a network error
                // steps it back again.
                page++;
                httpGetMyCoupons();
            }
        });
        lv.setOnItemClickListener(this);
        // Shows the refresh indicator and loading layout, then sends the first request directly.
        lv.startRefreshing();
        showLoadingLayout();
        httpGetMyCoupons();
        httpSetMsg();
    }

    private void httpGetMyCoupons() {
        GApp.instance().getWtHttpManager()
                .getMyCouponsBy(this, page, page_size, lastId, type, status, is_valid, TOKEN_GET_MY_COUPONS);
    }

    private void httpSetMsg() {
        // Acts only when the stored new-coupon count is positive: it resets the preference to 0,
        // notifies listeners and tells the server that coupon pushes were read, using
        // TOKEN_COUPON.
        int coupon = UserPrefManager.getPrefInt("pref.new.coupon", 0);
        if (coupon > 0) {
            UserPrefManager.setPrefInt("pref.new.coupon", 0);
            MsgNoticeManager.notifyStatusChange("pref.new.coupon", "0");
            GApp.instance().getWtHttpManager()
                    .setPushRead(this, "coupon", TOKEN_COUPON);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_MY_COUPONS:
                // 有无数据 显示不一样的UI
                showContentLayout();
                lv.stopRefresh();
                // Load-more is turned off on every reply and turned back on below only after a
                // full page.
                lv.setPullLoadEnable(false);
                if (page > 1) {
                    lv.stopLoadMore();
                }
                dismissDialog();
                if (resultData != null) {
                    if (resultData.isSuccess()) {
                        CouponParser p = (CouponParser) resultData.inflater();
                        ArrayList<CouponInfo> ml = p.coupons;
                        // For a non-empty page, page 1 replaces data and later pages append. A
                        // full page (for example 15 of 15) stores its last claimCode as the cursor
                        // and keeps load-more on. A shorter one (for example 9) ends paging.
                        if (ml != null && ml.size() > 0) {
                            if (page == 1) {
                                data.clear();
                            }
                            data.addAll(ml);
                            adapter.refreshList(data);
                            if (ml.size() < page_size) {
                                lv.setPullLoadEnable(false);
                            } else {
                                lastId = ml.get(ml.size() - 1).claimCode;
                                lv.setPullLoadEnable(true);
                            }
                        } else {
                            // For an empty page, page 1 shows the no-data layout and clears the
                            // adapter. page then steps back, floored at 1; for example, an empty
                            // page 3 leaves page at 2.
                            lv.setPullLoadEnable(false);
                            if (page == 1) {
                                showNoDataLayout();
                                adapter.refreshList(null);
                            }
                            page--;
                            if (page <= 1) {
                                page = 1;
                            }
                        }
                    } else {
                        // A server-reported failure shows the error layout while keeping data as
                        // it is.
                        showErrorLayout();
                    }
                }
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        if (token == TOKEN_GET_HOT_COUPONS) {
            showErrorLayout();
        } else if (token == TOKEN_GET_MY_COUPONS) {
            // A list failure keeps the current content and toasts; for load-more it undoes the
            // page increment, floored at 1, and stops the load indicator.
            lv.stopRefresh();
            showContentLayout();
            ToastUtil.showShort("网络错误,请稍候重试");
            if (page > 1) {
                page--;
                if (page <= 1) {
                    page = 1;
                }
                lv.stopLoadMore();
            }
        }
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        httpGetMyCoupons();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is cast to int and used as the index into data; request code 33 marks the
        // detail screen.
        CouponDetailActivity.startActvity(this, data.get((int) id), 33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked, so RESULT_OK from either the detail screen (33) or the order
        // screen (1) reloads from the first page.
        if (resultCode == RESULT_OK) {
            page = 1;
            lastId = "0";
            lv.setPullLoadEnable(true);
            httpGetMyCoupons();
        }
    }

    public static void startCouponActivity(Context c, int type, int status, int is_valid) {
        Intent it = new Intent(c, CouponListActivity2.class);
        it.putExtra("type", type);
        it.putExtra("status", status);
        it.putExtra("is_valid", is_valid);
        c.startActivity(it);
    }

    /**
     * Starts the list with a FLAG constant under KEY_TO, which init maps to filters and a title.
     */
    public static void startCouponActivityBy(Context c, int flag) {
        Intent it = new Intent(c, CouponListActivity2.class);
        it.putExtra(KEY_TO, flag);
        c.startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
