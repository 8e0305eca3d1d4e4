/*
 * Shows the user's goods comment messages in a pull-to-refresh list that pages by the id of the
 * last comment received. A refresh resets lastId to 0 and a load-more sends the current lastId.
 * onSuccessful then either replaces the adapter's list (lastId 0) or appends to it, and moves
 * lastId to the new page's last item. Four views (list, loading, error, no-message) are switched
 * so that one shows and the other three hide. When the fragment is shown or resumed, an unread
 * count above zero in "pref.msg.comment" is cleared and a refresh starts.
 */
package com.rennetor.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ConsultRecordActivity;
import com.rennetor.ui.adapter.CommentMsgListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentFragment extends BaseFragment implements UICallBack,AdapterView.OnItemClickListener,View.OnClickListener 
{
	private static final int REQUEST_GET_GOODS_COMMENT_LIST = 1;
	private static final int TOKEN_FEEDBACK = 2;
	/**
	 * Paging key sent with every request; 0 means the next successful non-empty page replaces the
	 * list instead of being appended.
	 */
	private long lastId;
	private CommentMsgListAdapter adapter = null;
	private PullToRefreshListView listView;
	/**
	 * Handed to the adapter at creation, then reassigned in onSuccessful to each parsed page, so
	 * afterwards it holds only the latest page, not the displayed list.
	 */
	private ArrayList<GoodsCommentInfo> messageInfos = new ArrayList<GoodsCommentInfo>();
	private int page = 1;
	private static final String cacheKey = "shopping.brandShopList";
	/**
	 * A page with at least this many items keeps load-more enabled; a shorter page means the end
	 * was reached.
	 */
	private final static int PAGE_SIZE = 12;
	private View errorLayout;
	private View loadingLayout;
	private View noMessageLayout;
	View walletMsgIv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View vs = inflater.inflate(R.layout.fragment_main_welfare, container, false);
		initView(vs);
		// Must run after initView because it uses loadingLayout and listView.
		initData();
		return vs;
	}
	
	private void initView(View v)
	{
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new CommentMsgListAdapter(getActivity(), messageInfos);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() 
			{
				// a refresh starts again from the first item
				lastId = 0;
				httpGetList();
			}
			
			@Override
			public void onLoadMore() {
				httpGetList();
			}
		});
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		errorLayout = v.findViewById(R.id.errorLayout);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		noMessageLayout = v.findViewById(R.id.noMessageLayout);
		// Tapping the empty-state view reloads through onClick, like the retry button.
		noMessageLayout.setOnClickListener(this);
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
	}
	
	private void initData()
	{
		showLoadingLayout();
		listView.startRefreshing();
	}
	
	public void scrollToTop()
	{
		listView.setSelection(0);
	}
	public void startNoticeRefesh()
	{
		// The count is cleared first so a later onHiddenChanged does not start another refresh for
		// the same notice.
		UserPrefManager.setPrefInt("pref.msg.comment", 0);
		MsgNoticeManager.notifyStatusChange("pref.msg.comment", "0");
		if (loadingLayout.getVisibility() != View.VISIBLE) { // 首次加载中不重复请求(两次首页结果会叠加)
		    listView.startRefreshing();
		}
	}
	private void showContentLayout()
	{
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noMessageLayout.setVisibility(View.GONE);
	}
		
	private void showLoadingLayout()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		noMessageLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void showErrorLayout()
	{
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noMessageLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void showNoDataLayout()
	{
		noMessageLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void httpGetList()
	{
		// The token routes the response to the matching case in onSuccessful, which is the only
		// case handled there.
		GApp.instance().getWtHttpManager().getUserCommentList(this, GApp.instance().getUid(), lastId, page, PAGE_SIZE, REQUEST_GET_GOODS_COMMENT_LIST);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden)
		{
			MobclickAgent.onEvent(getActivity(), "message_3");
			// Unread comment count; only a positive value triggers a refresh.
			int cmt=UserPrefManager.getPrefInt("pref.msg.comment",0);
			LogUtil.show("seller_cmt"+cmt);
			if(cmt>0)
				startNoticeRefesh();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming is treated like becoming visible, so the analytics event and unread check run
		// here too.
		onHiddenChanged(false);
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) 
	{
	    switch (token) {
		case REQUEST_GET_GOODS_COMMENT_LIST:
			if(resultData != null)
			{
			    if(resultData.isSuccess())
			    {
			    	// Switches to the list and ends both the refresh and load-more indicators
			    	// before the page is merged.
			    	showContentLayout();
					listView.stopRefresh();
					listView.stopLoadMore();
					GoodsCommentListParser paser = (GoodsCommentListParser)resultData.inflater();
					if(paser != null)
					{
						messageInfos = paser.commentList;
						if(messageInfos != null && messageInfos.size() >0)
						{
							ArrayList<GoodsCommentInfo> currentList = adapter.getList();
							if(currentList == null)
							{
								currentList = new ArrayList<GoodsCommentInfo>();
							}
							// Example: a refresh sets lastId to 0 and gets 12 items whose last id
							// is 88, so the list is cleared, 12 are added, lastId becomes 88 and
							// load-more stays on since 12 >= 12; a following load of 5 items
							// appends to 17 and turns load-more off.
							if(lastId == 0)
							{
								currentList.clear();
							}
							// Taken from the page's last item so the next load-more continues
							// after it.
							lastId = messageInfos.get(messageInfos.size() - 1).id;
							currentList.addAll(messageInfos);
							adapter.refreshList(currentList);
							listView.setPullLoadEnable(messageInfos.size() >= PAGE_SIZE);
						}
						else
						{
							// an empty later page keeps the comments already shown
							if(lastId == 0)
								showNoDataLayout();
							listView.setPullLoadEnable(false);
						}
					}
					else
					{
						// No parser result is treated like an empty first page.
						showNoDataLayout();
						listView.setPullLoadEnable(false);
					}
			    }
				else
				{
					// A server-side failure shows the error view even when comments were already
					// on screen, unlike onNetError.
					showErrorLayout();
				}
			}
			else
			{
				showErrorLayout();
			}
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// a failed refresh or load-more keeps the comments already shown
		if (listView.getVisibility() != View.VISIBLE)
			showErrorLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Positions include header views, so they are subtracted to get the adapter index; with
		// one header, tapping the first comment gives index 1 - 1 = 0.
		int i = position - listView.getHeaderViewsCount();
		GoodsCommentInfo info = adapter.getItem(i);
		// The consult record screen opens only when the adapter returns an item for that index.
		if(info != null)
		{
			MobclickAgent.onEvent(getActivity(), "message_4");
			ConsultRecordActivity.startThisActivity(getActivity(),info.goodsId, info);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Retry and the empty-state view both return to the loading view and start a fresh
		// refresh.
		case R.id.retryBtn:
			showLoadingLayout();
			listView.startRefreshing();
			break;
		case R.id.noMessageLayout:
			showLoadingLayout();
			listView.startRefreshing();
			break;
		}
	}
}
