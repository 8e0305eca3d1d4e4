/*
 * Lists exchange-mall entries of type "cashing" in a pull-to-refresh list. A header above the list
 * shows the user's name, ID, avatar and score. init builds the header, which restores the cached
 * wallet summary, then attaches the adapter and starts a refresh whose onRefresh calls
 * getListData. onSuccessful stops the refresh spinner and passes the list either to the adapter or
 * to the empty state, and the show* methods switch between the list, loading, error and no-data
 * views. onActivityResult and onResume fetch the list again after an exchange, or when the user
 * returns from the scan screen more than ten seconds later.
 */
package com.rennetor.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.ExchangeInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ExchangeMallListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.ui.adapter.ExchangeMallListAdapter;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.CacheFileUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

//兑换中心的列表页面
public class CashListActivity extends BaseActivity implements UICallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * In onSuccessful any other token counts as an error, while onNetError shows the error layout
	 * only for this token.
	 */
	private static int GET_LIST_DATA = 50;

	private ExchangeMallListAdapter adapter = null;

	PullToRefreshListView listView;
	View noDataLayout;
	View loadingLayout;
	View errorLayout;
	ImageView headerIv;
	TextView unameTv;
	TextView IDtV;
	TextView scoreTv;
	private long handlerTime = 0;

	/**
	 * An empty listener wrapped by PauseOnScrollListener, which pauses image loading during scroll
	 * and fling and forwards scroll events here.
	 */
	private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_list);
		init();
	}

	private void getListData() {
		GApp.instance().getWtHttpManager()
				.getExchangeMallList(this,"cashing", GET_LIST_DATA);
	}

	public static void startCashListActivity(Activity activity) {
		Intent it = new Intent(activity, CashListActivity.class);
		activity.startActivity(it);
	}

	private void init() {
		findViewById(R.id.scan).setVisibility(View.GONE);
		findViewById(R.id.retryBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		setListViewHeader();
		adapter = new ExchangeMallListAdapter(this);
		listView.setAdapter(adapter);
		// Load-more is disabled and onLoadMore does nothing, so the whole list comes from one
		// request.
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, listViewOnScrollListener));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getListData();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		errorLayout = findViewById(R.id.errorLayout);
		loadingLayout = findViewById(R.id.loadingLayout);
		findViewById(R.id.retryBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.scan).setOnClickListener(this);
		// Starts the first list load through the pull-to-refresh control.
		listView.startRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * A null or empty list shows the no-data view; otherwise the adapter replaces its contents.
	 */
	private void initListData(ArrayList<ExchangeInfo> newList) {
		if (newList == null || newList.size() == 0) {
			showNodataLayout();
		} else {
			adapter.refreshList(newList);
		}
	}

	private void setListViewHeader() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_wallet_trade_list_header, null);
		headerIv = (ImageView) v.findViewById(R.id.headImageView);
		unameTv = (TextView) v.findViewById(R.id.tv_uname);
		IDtV = (TextView) v.findViewById(R.id.tv_id);
		// noDataLayout belongs to the list header, so showNodataLayout keeps the list view visible
		// in order to show it.
		noDataLayout = v.findViewById(R.id.noDataLayout);
		scoreTv = (TextView) v.findViewById(R.id.tv_score);
		listView.addHeaderView(v);
		// The cached summary is read only when there is external storage. The user's valid_score
		// is overwritten and saved only when the cached score is above -1.
		if (FileUtil.isHasSdcard()) {
			CacheFileUtil.getCache("walletSummarydKey",
					new CacheFileUtil.CacheListener() {
						@Override
						public void onGetCache(String str) {
							if (!StringUtil.isEmptyString(str)) {
								WalletSummayParser p = new WalletSummayParser();
								p.parser(str);
								// 设置当前用户的积分数
								MUserInfo u = GApp.instance().getUserInfo();
								int score = p.score;
								if (score > -1 && u != null) {
									u.valid_score = score;
									GApp.instance().saveUserInfo(u);
								}
								CashListActivity.this.setTopSummaryData(p.score);
							}
						}
					});
		}
	}

	/**
	 * scoreTv first gets the passed score, and then the user's valid_score whenever a user exists.
	 * Example: cached score 120 with a stored score of 80 saves and shows 120; a cached score of
	 * -1 leaves 80 on screen.
	 */
	public void setTopSummaryData(int score) {
		if (scoreTv != null) {
			scoreTv.setText(score + "");
			MUserInfo u = GApp.instance().getUserInfo();
			if (u != null) {
				unameTv.setText(u.userName + "");
				IDtV.setText("ID:" + u.userId);
				scoreTv.setText("" + u.valid_score);
				ImageLoader.getInstance().displayImage(u.getUserAvatar(),
						headerIv, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// Back reports RESULT_CANCELED, unlike the success result used elsewhere in the wallet
			// screens.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.retryBtn:
			showContentLayout();
			listView.startRefreshing();
			break;
		case R.id.scan: {
			// Records the "pxp1" business event and opens the scanner. handlerTime is stamped so
			// onResume can tell how long the user was away.
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("pxp1", 0));
			ScanStartUpActivity.startThisActivity(this);
			handlerTime = System.currentTimeMillis();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The dialog is dismissed for every reply. A null parser still shows the content but
		// leaves the list unchanged.
		dismissDialog();
		if (token == GET_LIST_DATA) {
			ExchangeMallListParser parser = (ExchangeMallListParser) resultData
					.inflater();
			showContentLayout();
			listView.stopRefresh();
			listView.stopLoadMore();
			if (parser != null) {
				initListData(parser.list);
			}
		} else
			showErrorLayout();
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if (listView != null)
			listView.stopRefresh();
		if (token == GET_LIST_DATA)
			showErrorLayout();
	}

	private void showContentLayout() {
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	private void showNodataLayout() {
		noDataLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Together with RESULT_OK, this request code makes onActivityResult fetch the list again.
	 */
	public static final int ACTIVITY_RESULT_EXCHANGE_ITEM = 35;

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK
				&& requestCode == ACTIVITY_RESULT_EXCHANGE_ITEM) {
			// Fetches directly, without the refresh spinner.
			getListData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: a return 12 s after opening the scanner refreshes the list, while a return
		// after 5 s does not. Resetting handlerTime to 0 stops later resumes from refreshing
		// again.
		if (handlerTime != 0 && System.currentTimeMillis() - handlerTime > 10000) {
			listView.startRefreshing();
		}
		handlerTime = 0;
	}
}
