/*
 * Hosts two coupon-list pages in a ViewPager, with two tab labels above it and a title-bar 更多
 * button that opens a popup menu. init builds one NewPrivilegeFragment per flag, coupon at index 0
 * and discount at index 1. It wires their refresh listeners so each finished load writes its total
 * into a tab label, and it picks the first page from the launch extra. Tab clicks change the page,
 * and page changes run setSelected, which moves the indicator and the tab colors. The popup
 * entries open the coupon list screen, and a result with request code 22 reloads the coupon page.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.base.NetActivity;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.my.CouponListActivity2;
import com.rennetor.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NewPrivilegeActivity extends NetActivity implements View.OnClickListener {
    ViewPager vp = null;
    PrivilegeAdapater adapter = null;
    ArrayList<BaseFragment> mlist = null;
    public static String flag = "flag";
    TextView disTv, couponTv;
    int intentFlag = 0;
    PopupWindow pmenu;
    private int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built again below with their flag and listener, so the fragments saved by
        // a rotation are not restored (they would come back without either).
        super.onCreate(null);
        setContentView(R.layout.activity_privilege_list);
        init();
    }

    private void init() {
        // With no extra the default is 1, so any value other than 0 opens on the coupon page.
        intentFlag = getIntent().getIntExtra(flag, 1);
        vp = (ViewPager) findViewById(R.id.list_coupon);
        disTv = (TextView) findViewById(R.id.tv_dis);
        disTv.setOnClickListener(this);

        couponTv = (TextView) findViewById(R.id.tv_coupon);
        couponTv.setOnClickListener(this);
        final TextView rightTv = new TextView(this);
        rightTv.setPadding(DensityUtil.dip2px(0), DensityUtil.dip2px(5), DensityUtil.dip2px(20),
                DensityUtil.dip2px(5));
        rightTv.setText("更多");
        rightTv.setTextColor(getResources().getColor(R.color.color_50d2c2));
        rightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu(rightTv);
            }
        });
        setTitleView("我的特权券", rightTv);
        mlist = new ArrayList<>();
        // This listener can set both tab labels, but the discount fragment always passes -1 as the
        // coupon count, so the >= 0 check leaves the coupon label alone.
        NewPrivilegeFragment disFragment = new NewPrivilegeFragment(NewPrivilegeFragment.FLAG_DISCOUNT);
        disFragment.setRefreshListener(new NewPrivilegeFragment.RefreshListener() {

            @Override
            public void onRefresh(int disCount, int coupon, int errorCode) {
                if (disTv != null && disCount >= 0) {
                    disTv.setText("打折卡(" + disCount + ")");
                }
                if (coupon >= 0 && couponTv != null) {
                    couponTv.setText("代金券(" + coupon + ")");
                }
            }
        });
        // Kept in a field rather than a local because onActivityResult later restarts this
        // fragment's list refresh.
        couponFragment = new NewPrivilegeFragment(NewPrivilegeFragment.FLAG_COUPON);
        couponFragment.setRefreshListener(new NewPrivilegeFragment.RefreshListener() {
            @Override
            public void onRefresh(int disCount, int coupon, int errorCode) {
                if (couponTv != null && coupon >= 0) {
                    couponTv.setText("代金券(" + coupon + ")");
                }
            }
        });
        // The add order fixes the page indexes: coupon is page 0 and discount is page 1. The tab
        // clicks in onClick and the start page chosen below rely on this order.
        mlist.add(couponFragment);
        mlist.add(disFragment);
        adapter = new PrivilegeAdapater(getSupportFragmentManager(), mlist);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelected(position);
                pos = position;
            }
        });
        // Example: startNewPeivilegeActivity(context) sends no extra, so intentFlag is 1 and page
        // 0 (coupons) opens; passing 0 opens page 1 (discounts). setSelected is called directly so
        // the tabs are styled even when no page change event fires.
        if (intentFlag != 0) {
            setSelected(0);
            vp.setCurrentItem(0);
        } else {
            setSelected(1);
            vp.setCurrentItem(1);
        }

    }

    /**
     * Builds a new popup on every tap. The activity handles the clicks on all three entries, and
     * pmenu keeps the latest popup so onClick can dismiss it.
     */
    private void showMenu(View right) {
        View mview = LayoutInflater.from(NewPrivilegeActivity.this).inflate(R.layout.view_right_menu, null);
        mview.findViewById(R.id.tv_usered).setOnClickListener(this);
        mview.findViewById(R.id.tv_refund).setOnClickListener(this);
        mview.findViewById(R.id.tv_timeout).setOnClickListener(this);

        pmenu = new PopupWindow(mview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pmenu.setFocusable(true);
        // The background drawable, focus and outside touch together let a tap outside the popup
        // close it.
        pmenu.setBackgroundDrawable(new ColorDrawable());
        pmenu.setOutsideTouchable(true);
        // Drops below the 更多 label, offset 20 pixels down.
        pmenu.showAsDropDown(right, 0, 20);
    }

    /**
     * Index 0 shows view_dis, hides view_coupon and gives couponTv color_main; any other index
     * does the reverse and gives disTv color_main. The other label gets color_aaaaaa.
     */
    private void setSelected(int index) {
        if (index == 0) {
            findViewById(R.id.view_dis).setVisibility(View.VISIBLE);
            findViewById(R.id.view_coupon).setVisibility(View.INVISIBLE);
            couponTv.setTextColor(getResources().getColor(R.color.color_main));
            disTv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        } else {
            findViewById(R.id.view_coupon).setVisibility(View.VISIBLE);
            findViewById(R.id.view_dis).setVisibility(View.INVISIBLE);
            couponTv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            disTv.setTextColor(getResources().getColor(R.color.color_main));
        }
    }

    public static void startNewPeivilegeActivity(Context context) {
        Intent it = new Intent(context, NewPrivilegeActivity.class);
        context.startActivity(it);
    }

    /**
     * mflag is stored under the key held in flag, and init reads it back; 0 selects the discount
     * page.
     */
    public static void startNewPeivilegeActivity(Context context, int mflag) {
        Intent it = new Intent(context, NewPrivilegeActivity.class);
        it.putExtra(flag, mflag);
        context.startActivity(it);
    }

    /**
     * Serves the fixed fragment list. FragmentPagerAdapter reuses fragments it has already added
     * to the manager, so getItem is only asked for pages not yet created.
     */
    public class PrivilegeAdapater extends FragmentPagerAdapter {
        List<BaseFragment> pages = null;

        public PrivilegeAdapater(FragmentManager fm) {
            super(fm);
        }

        public PrivilegeAdapater(FragmentManager fm, ArrayList<BaseFragment> ml) {
            super(fm);
            pages = ml;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
    }

    @Override
    public void onRetryClick() {
        // Retry only switches back to the content layout; this screen's own network callbacks do
        // nothing, and each page loads its own data.
        showContentLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_coupon moves to page 0 and tv_dis to page 1; when the page actually changes,
            // onPageSelected then updates the tab styling.
            case R.id.tv_coupon:
                if (vp != null) {
                    vp.setCurrentItem(0);
                }
                break;
            case R.id.tv_dis:
                if (vp != null) {
                    vp.setCurrentItem(1);
                }
                break;
            // The three menu entries open the coupon list screen with its matching flag. Each one
            // closes the popup after starting it.
            case R.id.tv_usered:
                CouponListActivity2.startCouponActivityBy(this, CouponListActivity2.FLAG_USED);
                if (pmenu != null)
                    pmenu.dismiss();
                break;
            case R.id.tv_refund:
                CouponListActivity2.startCouponActivityBy(this, CouponListActivity2.FLAG_REFUND);
                if (pmenu != null)
                    pmenu.dismiss();
                break;
            case R.id.tv_timeout:
                CouponListActivity2.startCouponActivityBy(this, CouponListActivity2.FLAG_TIMEOUT);
                if (pmenu != null)
                    pmenu.dismiss();
                break;
            default:
                break;
        }
    }

    NewPrivilegeFragment couponFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 with RESULT_OK attaches a new adapter over the same fragments and then
        // restarts the coupon page's refresh. The lv check covers a fragment whose view has not
        // been created yet.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            adapter = new PrivilegeAdapater(getSupportFragmentManager(), mlist);
            vp.setAdapter(adapter);
            if (couponFragment != null && couponFragment.lv != null) {
                couponFragment.lv.startRefreshing();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity with the "system" argument before the back press is passed on to the
        // superclass.
        MainActivity.startMainActivity(getApplicationContext(), "system");
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
