/*
 * Shows a pager of four pages built from in-memory sample data, each page holding a list of
 * strings. initView fills a TestInfo list and hands it to the page adapter, which inflates one
 * page view per position and fills its InnerListView from that entry's items.
 */
package com.rennetor.ui.privilege;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.ui.view.InnerListView;

import java.util.ArrayList;

public class NPrivilegeFragment3 extends BaseFragment {
    ViewPager vp = null;
    PrivilegePageAdater adapter = null;
    ArrayList<String> items ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nprivilege, container, false);
        initView(root);
        return root;
    }

    private void initView(View vs) {
        vp = (ViewPager) vs.findViewById(R.id.viewPagers);
        ArrayList<TestInfo> shops = new ArrayList<>();
        // Each of the four entries gets its own new sixteen-string list; with j = 2 the strings
        // run hello0, hello2, hello4 up to hello30, and with j = 0 every string is hello0.
        for (int j = 0; j < 4; j++) {
            TestInfo s = new TestInfo();
            s.title = "深圳";
            items = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                items.add("hello" + i * j);
            }
            s.items = items;
            shops.add(s);
        }

        adapter = new PrivilegePageAdater(shops);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);



    }

    public class PrivilegePageAdater extends PagerAdapter {
        ArrayList<TestInfo> mdata;

        public PrivilegePageAdater(ArrayList<TestInfo> ml) {
            mdata = ml;
        }

        @Override
        public int getCount() {
            return mdata.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key, so a view matches
            // its key only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (getCount() > 1) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand, because a
            // PagerAdapter must attach its own page views.
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.view_privilege_item, null);
            InnerListView lv = (InnerListView) child.findViewById(R.id.listview);
            ArrayList<String> titles = mdata.get(position).items;
            lv.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1, titles));
            container.addView(child);


            return child;
        }
    }

    public class TestInfo {
        String title;
        ArrayList<String> items;
    }
}
