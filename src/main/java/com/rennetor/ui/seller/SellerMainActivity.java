/*
 * Shows the seller's own shop page: a header of shop details and, below it, a paged list of
 * completed trades. The header is first filled from the locally cached shop info and then from a
 * shop-detail request, whose result is saved back to the cache. The trade list is fetched page by
 * page with pageIndex and lastId, and each load-more asks for the next page. Both requests answer
 * through the UICallBack methods, which tell them apart by token. Opening the page also clears the
 * pending seller message count.
 */
package com.rennetor.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.ShopInfoDB;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.CompleteTradeItemInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.methods.MsgNoticeManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.SellerCompleteTradeListParser;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.ui.activity.CommentDetailActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.CompleteTradeListAdapter;
import com.rennetor.ui.view.StarView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的店铺
 */
public class SellerMainActivity extends BaseActivity implements UICallBack,
		View.OnClickListener {
	private PullToRefreshListView listView;
	private TextView starCountTextView, favoriteCountTextView,
			inviteCodeTextView, nameTextView;
	private View gotoSellerRewardBtn, gotoEditMyShopBtn,
			errorLayout, loadingLayout, noDataLayout;
	private ImageView headImageView;
	private StarView starView;

	// Request Code
	private final static int REQUEST_GET_SHOP_DETAIL = 1;
	private final static int REQUEST_GET_LIST = 2;
	
	/**
	 * Token passed with the setPushRead call in httpSetMsg, separate from the two request tokens
	 * below.
	 */
	public final static int TOKEN_SELLER = 1652;

	private long shopId;
	private CompleteTradeListAdapter adapter;
	/**
	 * Items asked for per list request; a page that returns fewer than this is taken as the last
	 * one and turns load-more off.
	 */
	private static final int PAGE_SIZE = 12;

	/**
	 * 1-based number of the next page to request. It only advances after a non-empty page arrives,
	 * so it stays 1 until items are first shown, and the callbacks use it to tell a first-page
	 * result from a later one.
	 */
	private int pageIndex = 1;
	/**
	 * Id of the last item of the latest page received, sent with the next list request; empty
	 * until a page has loaded.
	 */
	private String lastId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_main);
		initView();
		initData();
		MobclickAgent.onEvent(this, "mine_9");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		starCountTextView = (TextView) findViewById(R.id.starCountTextView);
		favoriteCountTextView = (TextView) findViewById(R.id.favoriteCountTextView);
		gotoSellerRewardBtn = findViewById(R.id.gotoSellerRewardBtn);
		gotoEditMyShopBtn = findViewById(R.id.gotoEditMyShopBtn);
		errorLayout = findViewById(R.id.errorLayout);
		loadingLayout = findViewById(R.id.loadingLayout);
		noDataLayout = findViewById(R.id.noDataLayout);
		headImageView = (ImageView) findViewById(R.id.headImageView);
		inviteCodeTextView = (TextView) findViewById(R.id.inviteCodeTextView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		starView = (StarView) findViewById(R.id.starLayout);

		adapter = new CompleteTradeListAdapter(this);
		listView.setAdapter(adapter);

		// The two true flags pause image loading while the list is dragged or flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		// 上拉加载更多
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Uses pageIndex and lastId as left by the last non-empty page, so it fetches the
				// page after the items already shown.
				getListData();
			}
		});
		listView.setPullRefreshEnable(true);// 可以刷新

		// Events:
		starCountTextView.setOnClickListener(this);
		favoriteCountTextView.setOnClickListener(this);
		gotoEditMyShopBtn.setOnClickListener(this);
		gotoSellerRewardBtn.setOnClickListener(this);
		findViewById(R.id.gotoEvaluateBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	
		findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The logged-in user's shopId keys the local cache and both requests.
		shopId = GApp.instance().getUserInfo().shopId;
		ShopBaseInfo shopInfo = ShopInfoDB.getShopInfo(shopId);
		// setShopData skips a null entry, so with nothing cached the header keeps the layout's
		// defaults until the detail request returns.
		setShopData(shopInfo);

		getShopData();
		// The loading layout covers only the list area; the header stays visible while both
		// requests run.
		showLoadingLayout();
		getListData();
		
		httpSetMsg();
	}
	
	private void httpSetMsg(){
		// Work is done only when the stored count is above 0, so reopening the page with nothing
		// unread sends no push-read request.
		int count = UserPrefManager.getPrefInt("pref.new.shoper.msg", 0);
		if(count > 0 ){
			UserPrefManager.setPrefInt("pref.new.shoper.msg", 0);
			//设置消息通知。红点去掉
			MsgNoticeManager.notifyStatusChange("pref.new.shoper.msg", "0");
			GApp.instance().getWtHttpManager()
			.setPushRead(this, "seller", TOKEN_SELLER);
		}
	}

	private void setShopData(ShopBaseInfo shopInfo) {
		if (shopInfo != null) {
			ImageLoader.getInstance().displayImage(shopInfo.getShopLogoUrl(),
					headImageView, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
			nameTextView.setText(shopInfo.shopName);
			String inviteCode = shopInfo.inviteCode;
			// A non-empty code is shown with its label prefix; an empty or missing code hides the
			// view.
			if (!StringUtil.isEmptyString(inviteCode)) {
				inviteCodeTextView.setVisibility(View.VISIBLE);
				inviteCodeTextView.setText("特权码：" + inviteCode);
			} else {
				inviteCodeTextView.setVisibility(View.GONE);
			}
			// Adding the counts to an empty string turns them into text for setText.
			starCountTextView.setText("" + shopInfo.starCount);
			favoriteCountTextView.setText("" + shopInfo.favoriteCount);
			starView.setStar(shopInfo.starLevel);
		}
	}

	/**
	 * 显示无数据页面
	 */
	public void showNoDataLayout() {
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示列表
	 */
	public void showContentLayout() {
		listView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示loading
	 */
	public void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示错误提示页面
	 */
	public void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 获得店铺详细信息
	 */
	private void getShopData() {
		// The reply comes back to onSuccessful or onNetError with token REQUEST_GET_SHOP_DETAIL.
		GApp.instance().getWtHttpManager()
				.getShopDetail(this, shopId, false, REQUEST_GET_SHOP_DETAIL);
	}

	/**
	 * 获得交易成功列表
	 */
	private void getListData() {
		GApp.instance().getWtHttpManager()
				.getSellerCompleteTradeList(this, shopId, pageIndex,
				PAGE_SIZE, lastId, REQUEST_GET_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// The star count and the evaluate button both open the shop's comments.
		case R.id.starCountTextView:
		case R.id.gotoEvaluateBtn:
			CommentDetailActivity.startShopComments(this, shopId);
			break;
		case R.id.gotoSellerRewardBtn:
			startActivity(new Intent(this, SellerRewardListActivity.class));
			break;
		case R.id.gotoEditMyShopBtn:
			ShopDetailActivity.startThisActivity(this, shopId);
			break;
		// Retry reloads only the list, with pageIndex and lastId unchanged, and does not repeat
		// the shop-detail request.
		case R.id.retryBtn:
			showLoadingLayout();
			getListData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData result, int tag, int token) {
		dismissDialog();
		if (result == null) {
			return;
		}
		// A shop-detail reply that is not a success is ignored, so the cached header stays.
		if (result.isSuccess()) {
			switch (token) {
			case REQUEST_GET_SHOP_DETAIL:
				ShopDetailParser parser = (ShopDetailParser) result.inflater();
				if (parser != null) {
					setShopData(parser.shopDetailInfo);
					// 更新本地缓存
					ShopInfoDB.saveShopInfo(parser.shopDetailInfo);
				}
				break;
			case REQUEST_GET_LIST:
				// Load-more has ended when any list reply arrives, and pull-to-refresh is switched
				// off from then on.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setPullRefreshEnable(false);

				SellerCompleteTradeListParser parser2 = (SellerCompleteTradeListParser) result
						.inflater();
				if (parser2 != null) {
					ArrayList<CompleteTradeItemInfo> cList = parser2.list;
					if (cList != null && cList.size() > 0) {
						showContentLayout();
						ArrayList<CompleteTradeItemInfo> list = adapter
								.getList();
						if (list == null) {
							list = new ArrayList<CompleteTradeItemInfo>();
						}
						// On the first page the adapter's list is cleared before appending.
						// Example: the first page returns 12 items, so the list is cleared and
						// filled, pageIndex becomes 2, lastId is the 12th item's id, and load-more
						// stays on because 12 equals PAGE_SIZE. A later page of 5 is appended and
						// turns load-more off.
						if (pageIndex == 1) {
							list.clear();
						}
						pageIndex++;
						lastId = cList.get(cList.size() - 1).id;
						list.addAll(cList);
						adapter.refreshList(list);

						if (cList.size() < PAGE_SIZE) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					} else {
						// An empty first page shows the no-data layout; an empty later page leaves
						// the list and shows an end-of-list toast.
						if (pageIndex == 1) {
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}
						listView.setPullLoadEnable(false);
					}
				}

				break;
			default:
				break;
			}
		} else {
			switch (token) {
			case REQUEST_GET_LIST:
				// A failed list reply shows the error layout on any page, hiding items already
				// listed.
				showErrorLayout();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onNetError(int code, String message, int tag, int token) {
		dismissDialog();
		// A network error while loading the list stops the load-more spinner and leaves the
		// shown items; on the first page it shows the error layout. A shop detail error keeps
		// the cached header.
		if (REQUEST_GET_LIST == token) {
			listView.stopLoadMore();
			if (pageIndex == 1) {
				showErrorLayout();
			}
		} else if (REQUEST_GET_SHOP_DETAIL == token) {
			// The cached header stays as it is.
		} else {
			ToastUtil.showShort("操作失败，请重试!");
		}
	}
}
