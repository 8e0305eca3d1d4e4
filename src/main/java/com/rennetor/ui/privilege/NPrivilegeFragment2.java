/*
 * Hosts a ViewPager whose four pages are separate NPBaseFragment instances served by the inner
 * PrivilegePageAdater. initView builds the page list, attaches the adapter and selects the first
 * page. The adapter returns the prebuilt fragment for each position and reports the list size as
 * its page count.
 */
package com.rennetor.ui.privilege;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.R;
import com.rennetor.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NPrivilegeFragment2 extends BaseFragment {

	ViewPager vp;
	PrivilegePageAdater adapter;
	ArrayList<String> items;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View root = inflater.inflate(R.layout.fragment_nprivilege, container,
		 false);
		 initView(root);
		return root;
	}

    private void initView(View vs) {
        vp = (ViewPager) vs.findViewById(R.id.viewPagers);


        ArrayList<String> shops=new ArrayList<String>();
        for (int j=0;j<4;j++){
            shops.add("title"+j);
        }

        ArrayList<Fragment> mfragments = new ArrayList<Fragment>();
        for (int i = 0; i < 4; i++) {
            NPBaseFragment np = new NPBaseFragment();
            mfragments.add(np);
        }

        // The child fragment manager makes the pages children of this fragment, so they follow its
        // lifecycle.
        adapter = new PrivilegePageAdater(getChildFragmentManager(),
                mfragments);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
    }

	public class PrivilegePageAdater extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public PrivilegePageAdater(FragmentManager fm) {
			super(fm);
		}

		public PrivilegePageAdater(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance built in initView, so each position is always backed by the
			// same fragment object.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Page count is the size of the list passed in, four in initView.
			return fragments.size();
		}

	}
}
