/*
 * Shows a paginated list of comments on one goods item and lets the user post a new comment or
 * reply to an existing one. onCreate reads the goods id and optional detail or comment objects
 * from the Intent, builds the views, and starts a pull-to-refresh whose listener calls
 * getCommentListData. Responses arrive in onSuccessful or onNetError and are told apart by the
 * request token. Paging state (pageIndex, lastId) advances only after a non-empty page. The
 * current reply target, replyCommentInfo, is shared between list clicks, commentToUser,
 * sendCommentContent and the local insert of a posted comment.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.data.ShopInfoDB;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.adapter.GoodsCommentListAdapter;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 商品评论列表
 */
public class ConsultRecordActivity extends NetActivity implements UICallBack, View.OnClickListener {
	
	/**
	 * Read from the "id" extra; 0 when the extra is absent.
	 */
	private long goodsId = 0;
	/**
	 * Id of the last comment in the most recent non-empty page, sent with every list request
	 * together with pageIndex.
	 */
	private long lastId = 0;
    private GoodsCommentListAdapter adapter;
	private PullToRefreshListView commentListView;
	private EditText commentEditText;
	private View sendCommentBtn;
	private View errorLayout;
	private View loadingLayout;
	private View noMessageLayout;
	
	/**
	 * Tokens passed with each HTTP request and handed back to onSuccessful and onNetError to tell
	 * the two kinds of request apart.
	 */
	private static final int REQUEST_GET_COMMENT_LIST = 0;
	private static final int REQUEST_ADD_COMMENT = 5;
	
	private final int PAGE_SIZE = 12;
	/**
	 * Starts at 1 and grows by one per non-empty page, so 1 means no page has been loaded yet.
	 */
	private int pageIndex = 1;
	
	/**
	 * 打开类型 0:默认评论列表 2:评论某人
	 */
	private int type = 0;
	private GoodsDetailInfo goodsDetailInfo = null;
	/**
	 * Set only by the second startThisActivity overload; its presence puts the screen into reply
	 * mode.
	 */
	private GoodsCommentInfo goodsCommentInfo;
	/**
	 * Current reply target; null means the next post is a plain comment on the goods.
	 */
	private GoodsCommentInfo replyCommentInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_record);
		Intent intent = getIntent();
		goodsId = intent.getLongExtra("id", 0);
		if (intent.hasExtra("goodsDetailInfo")){
			goodsDetailInfo = (GoodsDetailInfo)intent.getSerializableExtra("goodsDetailInfo");
		}

		if(intent.hasExtra("goodsCommentInfo")){
			goodsCommentInfo = (GoodsCommentInfo)intent.getSerializableExtra("goodsCommentInfo");
			// Reply mode; without a comment extra, message 4 is posted to hide the soft keyboard
			// after 300 ms.
			type = 2;
		}else{
			handler.sendEmptyMessageDelayed(4, 300);
		}
		// initView must run first because initData calls startRefreshing on the list view it
		// binds.
		initView();
		initData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		setTitleView("咨询记录",null);
		commentListView = (PullToRefreshListView) findViewById(R.id.commentListView);
		// The adapter starts with no list, which is why onSuccessful checks getList for null
		// before appending.
		adapter = new GoodsCommentListAdapter(this,null);
        commentListView.setAdapter(adapter);
        commentListView.setOnItemClickListener(commentListViewClickEvent);
        // onRefresh is also triggered by startRefreshing in initData and onClick; onLoadMore does
        // nothing, so every page is requested through refresh.
        commentListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCommentListData();
			}

			@Override
			public void onLoadMore() {
			}
		});
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        sendCommentBtn = findViewById(R.id.sendCommentBtn);
        sendCommentBtn.setOnClickListener(this);
        errorLayout = findViewById(R.id.errorLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        noMessageLayout = findViewById(R.id.noMessageLayout);
        noMessageLayout.setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		commentListView.startRefreshing();
	}
	
	/**
	 * 获取评论列表
	 */
	private void getCommentListData() {
		// This activity is the callback, so the response returns to onSuccessful or onNetError
		// with token REQUEST_GET_COMMENT_LIST.
		GApp.instance().getWtHttpManager().getGoodsCommentList(this, goodsId, lastId, pageIndex, PAGE_SIZE, REQUEST_GET_COMMENT_LIST);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Results that fail stop the progress dialog and refresh indicators and report the failure.
		if (null != resultData && resultData.isSuccess()) {
			switch (token) {
	        case REQUEST_GET_COMMENT_LIST:
	    		if (null != resultData && resultData.isSuccess()) {
	    			showContentLayout();
	    			
	                commentListView.stopRefresh();
	                commentListView.stopLoadMore();
	    			GoodsCommentListParser commentP = (GoodsCommentListParser) resultData.inflater();
	    			ArrayList<GoodsCommentInfo> commentList = commentP.commentList;
	                ArrayList<GoodsCommentInfo> currentList = adapter.getList();
	                
	    			// A non-empty page is appended and moves paging forward, e.g. a 12-item page
	    			// whose last id is 57 makes pageIndex go from 1 to 2 and lastId become 57.
	    			if (null != commentList && commentList.size() > 0) {
	    				
	    				if (currentList != null) {
	                        currentList.addAll(commentList);
	                    } else {
	                        // With no adapter list yet, the received page itself becomes the
	                        // adapter's list.
	                        currentList = commentList;
	                    }
	    				
	        			pageIndex++;
	        			lastId = commentList.get(commentList.size()-1).id;
	        			
	        			adapter.refreshList(currentList);
	    			}else{
	                    // An empty page toasts "no more" once earlier pages exist, but shows the
	                    // no-data layout if nothing was ever loaded.
	                    if (pageIndex > 1) {
	                    	ToastUtil.showShort("全部加载完成，没有更多了~");
	                    }
	                    if(pageIndex == 1){
	                    	showNoDataLayout();
	                    }
	                }
	    			// goodsCommentInfo is not cleared here, so every successful list load in reply
	    			// mode re-targets the reply and shows the keyboard.
	    			if(type == 2 && goodsCommentInfo != null){
	    				commentToUser();
	    			}
	    		}
	            break;
	        case REQUEST_ADD_COMMENT:
	        	dismissDialog();
	            ToastUtil.showShort("评论成功");
	            Utils.hideSoftInputMethod(commentEditText);
	            MUserInfo myUserInfo = GApp.instance().getUserInfo();
	            GoodsCommentInfo newInfo = new GoodsCommentInfo();
	            newInfo.commentStr = commentEditText.getText().toString();
	            newInfo.time = new Date();
	            newInfo.fromUser = myUserInfo;
	            // Shop info is attached only when the poster is a shop user whose shopId matches
	            // the shop selling this goods.
	            if(myUserInfo.isShopUser() && goodsDetailInfo != null && goodsDetailInfo.shopBaseInfo != null && goodsDetailInfo.shopBaseInfo.shopId == myUserInfo.shopId){
	            	newInfo.fromUserShopInfo = ShopInfoDB.getShopInfo(GApp.instance().getUserInfo().shopId);
	            }
	    		if (null != replyCommentInfo) {
	    			newInfo.toUser = replyCommentInfo.fromUser;
	    			newInfo.toUserShopInfo = replyCommentInfo.fromUserShopInfo;
	    		}
	    		ArrayList<GoodsCommentInfo> list = adapter.getList();
	    		// No list means no comments were shown, so the content layout replaces the no-data
	    		// or error layout.
	    		if(null == list){
	    			list = new ArrayList<GoodsCommentInfo>();
	                showContentLayout();
	    		}
	    		// Inserted at index 0 so the new comment shows first without reloading from the
	    		// server.
	    		list.add(0, newInfo);
	            adapter.refreshList(list);
	            commentEditText.setText("");
	            break;
	        default:
				break;
		}
	} else {
		dismissDialog();
		commentListView.stopRefresh();
		commentListView.stopLoadMore();
		if (token == REQUEST_ADD_COMMENT) {
			ToastUtil.showShort("评论失败");
		} else if (token == REQUEST_GET_COMMENT_LIST) {
			showErrorLayout();
		}
	}
	}
	/**
	 * 回复用户
	 */
	private void commentToUser() {
		if(goodsCommentInfo != null){
			// The hint names the shop when the original comment carries shop info, otherwise the
			// user name.
			if(goodsCommentInfo != null && goodsCommentInfo.
					fromUserShopInfo != null){
				commentEditText.setHint("回复@"+goodsCommentInfo.fromUserShopInfo.shopName);
			}
			else{
				commentEditText.setHint("回复@"+goodsCommentInfo.fromUser.userName);
			}
			replyCommentInfo = goodsCommentInfo;
		}
		Utils.showSoftInputMethod(commentEditText);
		// The keyboard is requested directly and again through message 5 on the handler.
		handler.sendEmptyMessage(5);
	}
	private AdapterView.OnItemClickListener commentListViewClickEvent=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter index is one less than the clicked list position.
			GoodsCommentInfo info=adapter.getItem(position-1);
			if (null != info) {
				// Tapping the comment already targeted, or one's own comment, switches back to
				// commenting on the goods; any other comment becomes the reply target.
				if ((null != replyCommentInfo 
						&& replyCommentInfo.id == info.id) 
						|| info.fromUser.userId == GApp.instance().getUid()) {
					commentEditText.setHint("评论商品");
					replyCommentInfo = null;
				} else {
					String name ;
					if (info.fromUserShopInfo != null) {
						name = info.fromUserShopInfo.shopName;
					} else {
						name = info.fromUser.userName;
					}
					commentEditText.setHint("回复@" + name);
					replyCommentInfo = info;
					replyCommentInfo.org_content = replyCommentInfo.commentStr;
				}
				Utils.showSoftInputMethod(commentEditText);
				handler.sendEmptyMessage(5);
	    	
		}
		}
	};

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		// Only a failed list request changes the layout; the network toast appears for either
		// token.
		if (token == REQUEST_GET_COMMENT_LIST) {
			commentListView.stopRefresh();
			commentListView.stopLoadMore();
			showErrorLayout();
		}
		ToastUtil.showLong("请检查网络！");
	}

	@Override
	public void onRetryClick() {
	}

	@Override
	public void showContentLayout() {
		commentListView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
	}

	@Override
	public void showLoadingLayout() {
		// Same visibility as showContentLayout; in onClick a startRefreshing call follows it.
		commentListView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
	}

	@Override
	public void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noMessageLayout.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
	}

	@Override
	public void showNoDataLayout() {
		noMessageLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.sendCommentBtn:
        	// Empty input is rejected; the progress dialog opened here is closed in onSuccessful
        	// or onNetError.
        	if (!StringUtil.isEmptyString(commentEditText.getText().toString())) {
        		showProgressDialog("发布中，请稍候");
                sendCommentContent();
                MobclickAgent.onEvent(this, "productdetail_5");
            } else {
                ToastUtil.showShort("请输入内容");
            }
        	break;
        case R.id.retryBtn:
            showLoadingLayout();
            commentListView.startRefreshing();
            break;
        case R.id.noMessageLayout:
            showLoadingLayout();
            commentListView.startRefreshing();
            break;
        default:
            break;
		}
	}
	
	 /**
	  * Message 4 hides and message 5 shows the soft keyboard; the null checks skip a message
	  * handled before initView binds the edit text.
	  */
	 private Handler handler = new Handler() {
		    @Override  
            public void handleMessage(Message msg) {   
		      switch (msg.what) {
		      case 4:
		    	  if(commentEditText != null)
		    	  {
		    		  Utils.hideSoftInputMethod(commentEditText);
		    	  }
		    	  break;
		      case 5:
		    	  if(commentEditText != null)
		    	  {
		    		  Utils.showSoftInputMethod(commentEditText);
		    	  }
		    	  break;    
		      }  
		    }   
	 };
	 /**
	     * 发送评论
	     */
	    private void sendCommentContent() {
	        // Zero ids mean a plain comment on the goods rather than a reply.
	        long replyUserId = 0;
	        long org_talk_id = 0;
	    	// A reply sends the replied user's id and the replied comment's id; a target without
	    	// fromUser sends zeros.
	    	if (replyCommentInfo != null) {
	    		if (null != replyCommentInfo.fromUser) {
	                replyUserId = replyCommentInfo.fromUser.userId;
	    			org_talk_id =replyCommentInfo.id;
	            }
	    	} else {
	    		// Without a target, a fresh GoodsCommentInfo becomes replyCommentInfo, so
	    		// onSuccessful copies its fromUser and fromUserShopInfo into the new comment.
	    		replyCommentInfo = new GoodsCommentInfo();
	    		replyCommentInfo.org_talk_id = 0;
	    	}
	        commentEditText.getText().toString();
	        // The response returns with token REQUEST_ADD_COMMENT, which triggers the local insert
	        // in onSuccessful.
	        GApp.instance().getWtHttpManager().addGoodsComment(this, goodsId, GApp.instance().getUid(), replyUserId, org_talk_id, commentEditText.getText().toString(),
	                REQUEST_ADD_COMMENT);
	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public Handler update = new Handler() {// handle定义在主线程
	};

	/**
	 * Opens the list for a goods item with its detail info, for a result under reqCode; no comment
	 * extra, so type stays 0.
	 */
	public static void startThisActivity(Activity activity,long goodsId,GoodsDetailInfo goodsDetailInfo,int reqCode){
		Intent intent = new Intent(activity,ConsultRecordActivity.class);
		intent.putExtra("id", goodsId);
		intent.putExtra("goodsDetailInfo", goodsDetailInfo);
		activity.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * Opens in reply mode through the goodsCommentInfo extra, using plain startActivity so any
	 * Context can launch it.
	 */
	public static void startThisActivity(Context activity,long goodsId,GoodsCommentInfo goodsCommentInfo){
		Intent intent = new Intent(activity,ConsultRecordActivity.class);
		intent.putExtra("id", goodsId);
		intent.putExtra("goodsCommentInfo",goodsCommentInfo);
		activity.startActivity(intent);
	}
}
