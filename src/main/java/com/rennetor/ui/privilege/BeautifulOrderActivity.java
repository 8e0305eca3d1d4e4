/*
 * Shows the user's orders in three swipeable tabs, All, In progress and To review, each backed by
 * its own fragment. A ViewPagerIndicator above the ViewPager follows the swipe offset, and tapping
 * a title switches the page. Selecting a page recolours the titles so that only the current one is
 * highlighted. The titles array and the fragment list are matched by index, so they must keep the
 * same order and length.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.base.BaseFragment;
import com.rennetor.ui.home.MyConstructionActivity;
import com.rennetor.ui.view.ViewPagerIndicator;

import java.util.ArrayList;

public class BeautifulOrderActivity extends BaseActivity implements View.OnClickListener {
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles in display order; index i must match fragment i in mFragments, and onPageSelected
     * treats indicator child i as title i.
     */
    private String[] mTitles = new String[]
            {"全部", "进行中", "待评价",};
    ArrayList<BaseFragment> mFragments=null;
    private FragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautiful_order);
        mFragments=new ArrayList<BaseFragment>();
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private TextView titleTv;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the swipe offset to the indicator so its marker moves along with the
                // page.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Colours the selected title with the highlight colour and every other title grey;
                // for example, selecting page 2 highlights the third title.
                for(int i = 0;i < mTitles.length; i++){
                    if(i == position){
                        titleTv = (TextView) mIndicator.getChildAt(i);
                        titleTv.setTextColor(getResources().getColor(R.color.color_50d2c2));
                    }else{
                        titleTv = (TextView) mIndicator.getChildAt(i);
                        titleTv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    }
                }
            }
        });
    }

    private void initDatas() {
        mIndicator.setTitles(mTitles);
        BeautifulOrderAllFragment allFragment=new BeautifulOrderAllFragment();
        mFragments.add(allFragment);
        BeautifulOrderIngFragment ingFragment=new BeautifulOrderIngFragment();
        mFragments.add(ingFragment);
        BeautifulOrderNotCommentFragment notCommentFragment=new BeautifulOrderNotCommentFragment();
        mFragments.add(notCommentFragment);
        // getItem returns the fragments created here rather than building new ones, so each tab
        // keeps the same fragment instance.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Tapping a title in the indicator reports its index, which becomes the current page.
        mIndicator.setChangeFragment(new ViewPagerIndicator.Title_listener() {
            @Override
            public void changeFragment(int n) {
                mViewPager.setCurrentItem(n);
            }
        });
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((ImageView) findViewById(R.id.scan)).setImageResource(R.drawable.icon_answer_index);
        ((ImageView) findViewById(R.id.scan)).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTextView)).setText("订单");
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.scan:
                // The icon in the title bar opens MyConstructionActivity.
                MyConstructionActivity.startActivity(this);
                break;
        }
    }
    public static void startActivity(Activity c,int code) {
        Intent it = new Intent(c, BeautifulOrderActivity.class);
        // Started for a result with the caller's request code.
        c.startActivityForResult(it,code);
    }
}
