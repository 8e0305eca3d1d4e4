/*
 * Shows a paged list of notices. When the view is created, it first fills the list from a stored
 * cache if there is one, then shows the loading view and starts a pull-to-refresh. Requests use
 * lastId as a cursor: 0 fetches the first page, which replaces the list, and later pages are
 * appended. The network callbacks, matched by token, switch between four views: list, loading,
 * error and no-data. Becoming visible or resuming resets the stored unread-notice count and
 * refreshes when that count is above zero.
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
import com.rennetor.entity.NoticeCustomerInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.NoticeCustomerListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.NoticeCustomerListAdapter;
import com.rennetor.ui.privilege.NewPrivilegeActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoticeFragment extends BaseFragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Sent with each request and matched in the switch in onSuccessful, so only list responses are
	 * handled there.
	 */
	private static final int REQUEST_GET_NOTICE_LIST = 1;

	private PullToRefreshListView listView;
	private NoticeCustomerListAdapter adapter = null;

	private static final String cacheKey = "message.noticeList";

	private ArrayList<MessageInfo> noticeMsgInfos = new ArrayList<MessageInfo>();

	private static final int PAGE_SIZE = 12;
	/**
	 * Paging cursor: 0 asks for the first page; after each non-empty page it holds the id of that
	 * page's last item.
	 */
	private long lastId;

	private static final int TOKEN_FEEDBACK = 2;

	private View errorLayout;
	private View loadingLayout;
	private View noMessageLayout;
	private TextView msgTv;
	View walletMsgIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_main_notice, container, false);
		initView(vs);
		initData();
		return vs;
	}

	private void initView(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new NoticeCustomerListAdapter(getActivity(), noticeMsgInfos);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the cursor makes the request fetch the first page and makes
				// onSuccessful clear the current list before adding the new items.
				lastId = 0;
				httpGetList();
			}

			@Override
			public void onLoadMore() {
				httpGetList();
			}
		});
		// Pauses image loading both while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);

		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noMessageLayout = v.findViewById(R.id.noMessageLayout);
		msgTv = (TextView) v.findViewById(R.id.noDataTextView);
		(v.findViewById(R.id.retryBtn)).setOnClickListener(this);
	}

	private void initData() {
		if (FileUtil.isHasSdcard()) {
			// Only a non-empty cached message list replaces the adapter contents and shows the
			// list; an empty or unparsable cache leaves the views as they are.
			CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
				@Override
				public void onGetCache(String cache) {
					if (!StringUtil.isEmptyString(cache)) {
						NoticeCustomerListParser paser = new NoticeCustomerListParser();
						paser.parser(cache);
						NoticeCustomerInfo noticeList = paser.noticeList;
						if (noticeList != null) {
							ArrayList<MessageInfo> messages = noticeList.messageInfo;
							if (messages != null && messages.size() > 0) {
								adapter.refreshList(messages);
								showContentLayout();
							}
						}
					}
				}
			});
		}
		showLoadingLayout();
		listView.startRefreshing();
	}

	/**
	 * Clears the stored unread-notice count and broadcasts the change before refreshing, so the
	 * count is reset even when the refresh is skipped.
	 */
	public void startNoticeRefesh() {
		// 刷新消息，重置新消息通知数量
		UserPrefManager.setPrefInt("pref.msg.notify", 0);
		MsgNoticeManager.notifyStatusChange("pref.msg.notify", "0");
		if (loadingLayout.getVisibility() != View.VISIBLE) { // 首次加载中不重复请求(两次首页结果会叠加)
		    listView.startRefreshing();
		}

	}

	public void scrollToTop() {
		listView.setSelection(0);
	}

	/**
	 * Each show method makes exactly one of the four views visible and hides the other three.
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
		msgTv.setText("暂无通知哦!");
	}

	private void httpGetList() {
		// Passes this fragment as the callback and the current lastId as the cursor, so the same
		// call serves both refresh and load-more.
		GApp.instance().getWtHttpManager().getCustomerNoticeList(this, "v2_user_notify", lastId, REQUEST_GET_NOTICE_LIST);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs only when the fragment is shown; onResume calls it with false so returning to the
		// screen does the same check.
		if (!hidden) {
			MobclickAgent.onEvent(getActivity(), "message_2");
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
		onHiddenChanged(false);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Only successful results are handled; any other result shows the retry view.
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_GET_NOTICE_LIST:
				showContentLayout();
				listView.stopRefresh();
				listView.stopLoadMore();
				// The local list below shadows the noticeMsgInfos field, so the field is not
				// changed here.
				NoticeCustomerListParser paser = (NoticeCustomerListParser) resultData.inflater();
				if (paser != null) {
					ArrayList<MessageInfo> noticeMsgInfos = paser.noticeList.messageInfo;
					// An empty first page shows the no-data view; a null list or an empty later
					// page shows the end-of-list toast instead.
					if (noticeMsgInfos == null || noticeMsgInfos.size() <= 0) {
						if (noticeMsgInfos != null && noticeMsgInfos.size() == 0 && lastId == 0) {
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						// An empty or missing page ends paging until the next refresh turns it
						// back on.
						listView.setPullLoadEnable(false);
					} else {
						ArrayList<MessageInfo> currentList = adapter.getList();
						if (currentList == null) {
							currentList = new ArrayList<MessageInfo>();
						}
						// A zero cursor means this response is a first page, so the old items are
						// dropped instead of appended to.
						if (lastId == 0) {
							currentList.clear();
						}
						if (FileUtil.isHasSdcard()) {
							CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
						}
						// Example: a page whose last item has id 340 sets lastId to 340, and the
						// next load-more sends 340.
						lastId = noticeMsgInfos.get(noticeMsgInfos.size() - 1).id;
						currentList.addAll(noticeMsgInfos);
						adapter.refreshList(currentList);
						// Example: a full page of 12 items keeps load-more on; a page of 7 is
						// taken as the last page and turns it off.
						listView.setPullLoadEnable(noticeMsgInfos.size() >= PAGE_SIZE);
					}
				} else {
					// With no parser there is nothing to show, so the no-data view replaces any
					// list on screen.
					showNoDataLayout();
					listView.setPullLoadEnable(false);
				}

				break;
			}
		} else {
			// A result that is not a success ends both refresh and load-more animations so the
			// list is not left spinning.
			listView.stopRefresh();
			listView.stopLoadMore();
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// A failure shows the retry view unless a list is already shown, which stays.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (listView.getVisibility() != View.VISIBLE) {
			showErrorLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position counts header rows too; with one header, position 1 maps to adapter index 0.
		int index = position - listView.getHeaderViewsCount();
		MessageInfo info = adapter.getItem(index);
		if (info != null) {
			// Any non-null item opens the same screen; the item's contents are not passed on.
			NewPrivilegeActivity.startNewPeivilegeActivity(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			// Shows the loading view again so onNetError, which only shows the error view while
			// the list is hidden, can bring it back on a repeated failure.
			showLoadingLayout();
			listView.startRefreshing();
			break;
		default:
			break;
		}
	}
}
