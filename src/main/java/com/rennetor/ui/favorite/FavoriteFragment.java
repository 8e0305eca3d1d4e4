/*
 * Hosts two favorite tabs, goods and shops, each with a child fragment shown in one container. A
 * click on a tab view marks it selected and shows the fragment whose tag equals that view's tag.
 * On first show, a fragment is created by reflection from mTabMap. After that it is hidden and
 * shown rather than replaced, so each tab keeps its state.
 */
package com.rennetor.ui.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.MainActivity;

import java.util.HashMap;

/**
 * 收藏主页
 */
public class FavoriteFragment extends BaseFragment implements UICallBack {

    private static final String TAB_GOODS = "goods";
    private static final String TAB_SHOPS = "shops";
    /**
     * Every tag in this array is checked for a fragment to hide when another tab is shown.
     */
    private static String[] tags = new String[]{TAB_GOODS, TAB_SHOPS};
    /**
     * Static map from tag to fragment class, filled again in initView; repeated puts just
     * overwrite the same entries.
     */
    private static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<>();

    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private View currentView = null;
    private View.OnClickListener tabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showFragment(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_main_shopping, container, false);
        initView(vs);

        return vs;
    }

    private void initView(View v) {
        mTabMap.put(TAB_GOODS, FavoriteGoodsFragment.class);
        mTabMap.put(TAB_SHOPS, FavoriteShopFragment.class);
        v.findViewById(R.id.tv_top_good).setOnClickListener(tabClick);
        v.findViewById(R.id.tv_top_shop).setOnClickListener(tabClick);
        // The goods tab is selected and shown first when the view is created.
        currentView = v.findViewById(R.id.tv_top_good);
        currentView.setSelected(true);
        showFragment(currentView);
    }

    /**
     * Moves the selected state from the previous tab view to v.
     */
    private void updateView(View v) {
        if (currentView != null) {
            currentView.setSelected(false);
        }
        v.setSelected(true);
        currentView = v;
    }

    private void showFragment(View v) {
        if (v != null) {
            updateView(v);
            // The view's tag must equal a key of mTabMap for a fragment to appear.
            showFragmentByTag((String) v.getTag());
        }
    }

    /**
     * 显示Fragment，旧的隐藏 信息缺省
     */
    public void showFragmentByTag(String tag) {
        addFragment(tag, null);
    }

    /**
     * 显示Fragment，根据标签名
     */
    public void addFragment(String tag, Bundle data) {
        showFragment(tag, data, R.id.contain_shopping, Boolean.TRUE);
    }

    /**
     * 在指定容器中显示Fragment，可隐藏其他标签的Fragment
     */
    private void showFragment(String tag, Bundle data, int viewContainer, boolean hideBehind) {
        FragmentManager mFragmentManager = getChildFragmentManager();
        fragment = mFragmentManager.findFragmentByTag(tag);
        fragmentTransaction = mFragmentManager.beginTransaction();
        if (hideBehind) {
            // Only fragments already added under the other tags are hidden.
            for (String t : tags) {
                if (!t.equals(tag)) {
                    Fragment oldfragment = mFragmentManager.findFragmentByTag(t);
                    if (oldfragment != null) {
                        fragmentTransaction.hide(oldfragment);
                    }
                }
            }
        }
        if (fragment == null) {
            Class<? extends Fragment> cl = mTabMap.get(tag);

            try {
                // Needs a public no-argument constructor; an unknown tag leaves cl null, the
                // exception is caught, and nothing is added.
                fragment = cl.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                fragment.setArguments(data);
                fragmentTransaction.add(viewContainer, fragment, tag);
            }
        } else {
            fragmentTransaction.show(fragment);
            fragment.setUserVisibleHint(fragment.isVisible());
        }
        // Unlike commit, it does not throw once the host's state has been saved, but the change
        // may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static void startMainActivity(Context c) {
        Intent it = new Intent(c, MainActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {

    }
}
