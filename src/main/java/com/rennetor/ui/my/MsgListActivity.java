package com.rennetor.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.methods.MsgNoticeManager;

import java.util.HashMap;

/**
 * Hosts the message and notice tabs. The red dot on the notice tab follows the
 * "pref.my.sys.notice" count and updates through MsgNoticeManager.
 */
public class MsgListActivity extends BaseActivity implements
		View.OnClickListener, MsgNoticeManager.MsgNoticeListener {

	private Fragment fragment;

	private FragmentTransaction fragmentTransaction;

	private View noticeTabRedImageView;
	// 信息列表和系统通知tab项
	private final static String TAB_MSG = "msg", TAB_NOTICE = "notice";

	private static String[] tags = { TAB_MSG, TAB_NOTICE };

	/**
	 * Static and shared by all instances. Each initView puts the same two entries again, which
	 * only overwrites them.
	 */
	private static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<String, Class<? extends BaseFragment>>();

	private View currentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		initView();
	}

	private void initView() {

		mTabMap.put(TAB_MSG, MyMsgListFragment.class);
		mTabMap.put(TAB_NOTICE, NoticeMsgListFragment.class);

		noticeTabRedImageView = findViewById(R.id.noticeTabRedImageView);

		View titleTabLayout = findViewById(R.id.titleTabLayout);
		View titleTextView = findViewById(R.id.titleTextView);
		View msgTabTextView = findViewById(R.id.msgTabTextView);
		msgTabTextView.setOnClickListener(this);
		findViewById(R.id.noticeTextView).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		currentView = msgTabTextView;
		titleTabLayout.setVisibility(View.GONE);
		titleTextView.setVisibility(View.VISIBLE);
		currentView.setSelected(true);

		// showFragment uses the view's tag as the fragment tag. The tab views therefore need tags
		// matching TAB_MSG and TAB_NOTICE.
		showFragment(currentView);

		setNoticeRedView();
		MsgNoticeManager.addMsgListener(this);
	}

	private void setNoticeRedView() {
		if (UserPrefManager.getPrefInt("pref.my.sys.notice", 0) > 0) {
			noticeTabRedImageView.setVisibility(View.VISIBLE);
		} else {
			noticeTabRedImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backBtn:
			this.finish();
			break;
		case R.id.msgTabTextView:
		case R.id.noticeTextView:
			showFragment(v);

			break;
		default:
			break;
		}
	}
	/**
	 * tab item选中状态改变
	 * 
	 * @param v
	 */
	private void updateView(View v) {

		if (currentView != null)
			currentView.setSelected(false);

		v.setSelected(true);
		currentView = v;
	}

	/**
	 * 选择item重新加载对应的fragment
	 * 
	 * @param v
	 */
	private void showFragment(View v) {
		if (v != null) {
			updateView(v);
			showFragmentByTag((String) v.getTag());

		}
	}

	/**
	 * 显示tag标签的fragment
	 * 
	 * @param tag
	 */
	public void showFragmentByTag(String tag) {
		addFragment(tag, null);
	}

	/**
	 * 添加fragment到指定的ViewGroup中
	 * 
	 * @param tag
	 *            在mTabMap中对应fragment的name
	 * @param data
	 *            传递进去bundle数据
	 */
	public void addFragment(String tag, Bundle data) {
		showFragment(tag, data, R.id.contentLayout, true);
	}

	/**
	 * 根据 tag显示fragment，隐藏其他fragment
	 * 
	 * @param tag
	 *            fragment对应的标签
	 * @param data
	 *            传递参数data
	 * @param viewContainer
	 *            fragment要显示到的父类容器
	 * @param generateHideList
	 *            fragment要不要隐藏其他fragment
	 */
	private void showFragment(String tag, Bundle data, int viewContainer,
			boolean generateHideList) {
		// 获取到当前fragment管理器
		FragmentManager mFragmentManager = getSupportFragmentManager();
		// 在fragmentManager中按照tag查找Fragment
		fragment = mFragmentManager.findFragmentByTag(tag);

		// 开启事物
		fragmentTransaction = mFragmentManager.beginTransaction();
		// Other tabs are hidden, not removed. Their fragments and state survive switching, and
		// only one stays visible.
		if (generateHideList) {
			for (String t : tags) {
				if (!t.equals(tag)) {
					Fragment oldfragment = mFragmentManager
							.findFragmentByTag(t);
					if (oldfragment != null) {
						fragmentTransaction.hide(oldfragment);
					}
				}
			}
		}
		if (fragment == null) {
			// An unknown tag gives a null class. The resulting exception is caught, so nothing is
			// added and only the hides are committed.
			Class<? extends Fragment> tabClass = mTabMap.get(tag);
			try {
				fragment = tabClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fragment != null) {
				fragment.setArguments(data);
				fragmentTransaction.add(viewContainer, fragment, tag);
			}

		} else {
			fragmentTransaction.show(fragment);
			// The visibility hint is raised again on re-show so the fragment can react to becoming
			// visible.
			fragment.setUserVisibleHint(true);
		}
		// Does not throw when called after onSaveInstanceState. In that case the change may be
		// lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();

	}

	@Override
	public void onStatusChange(String key, String values) {
		// Only the notice count affects this screen.
		if ("pref.my.sys.notice".equals(key)) {
			setNoticeRedView();
		}
	}

}
