/*
 * Shows a paged staggered grid of goods that belong to one ad id, taken from the "id" extra, with
 * the ad image as a grid header. getGoodsListData requests page pageIndex with twelve items and
 * the last goods id seen; onSuccessful appends the page, advances pageIndex and lastId, and passes
 * everything to setData. The "Loading..." footer marks that more pages may exist: the last-item
 * listener only loads while the footer is attached and no request is in flight. Editing a goods
 * item goes out through UploadGoodActivity, and the returned item replaces the one at the stored
 * position in onActivityResult.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.ExtendableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdGoodsListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.adapter.GoodsListStaggeredAdapter;
import com.rennetor.ui.seller.UploadGoodActivity;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 广告商品列表
 */
public class AdGoodsListActivity extends NetActivity implements UICallBack,
		AdapterView.OnItemClickListener {

	private static final int REQUEST_GET_GOODS_LIST = 1;
	/**
	 * Used as the request code when the edit screen is opened, and matched against requestCode in
	 * onActivityResult.
	 */
	private static final int RESULT_EDIT_GOODS = 1;

	private static final int PAGE_SIZE = 12;

	private PullToRefreshStaggeredGridView gridView;
	private GoodsListStaggeredAdapter adapter;

	private View listFooterView;

	/**
	 * One-based page number; page 1 means the list is rebuilt from scratch.
	 */
	private int pageIndex = 1;
	private String adId = "";

	/**
	 * goodsId of the last item received, sent with the next page request.
	 */
	private long lastId;

	/**
	 * Set when a request is sent and cleared on every reply or error, so that scrolling cannot
	 * start overlapping requests.
	 */
	private boolean isLoading = false;

	// 广告头
	private ProgressImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_goods_list);
		adId = getIntent().getStringExtra("id");
		if (StringUtil.isEmptyString(adId)) {
			finish();
		} else {
			initView();
			initData();
		}
	}

	private void initView() {
		setTitleView("商品列表", null);
		gridView = (PullToRefreshStaggeredGridView) findViewById(R.id.gridView);
		// Pull-to-refresh is turned off, so new pages are loaded only through the last-item
		// listener.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);

		// 头部
		imageView = new ProgressImageView(this);
		imageView.setProgressColor(getResources()
				.getColor(R.color.color_d2ccc5));
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Global.screenWidth));
		imageView.setBackgroundColor(Color.parseColor("#f7f1ec"));
		gridView.getRefreshableView().addHeaderView(imageView);

		// 底部视图
		TextView footTextView = new TextView(this);
		footTextView.setTextColor(getResources().getColor(R.color.color_666666));
		footTextView.setGravity(Gravity.CENTER);
		footTextView.setText("加载中...");
		listFooterView = footTextView;
		gridView.getRefreshableView().addFooterView(listFooterView);

		adapter = new GoodsListStaggeredAdapter(this, null);

		adapter.setGoodsEventListener(new GoodsListStaggeredAdapter.GoodsEventListener() {

			@Override
			public void onEditBtnClick(int pos, GoodsBaseInfo info) {

				UploadGoodActivity.startEditActivity(AdGoodsListActivity.this,
						info, RESULT_EDIT_GOODS);
				// Stored so the edited item can be put back at the same place once the edit screen
				// returns.
				handlerPosition = pos;
			}

			@Override
			public void onItemSingleClick(int pos, GoodsBaseInfo info) {
				if (pos >= 0) {
					GoodsBaseInfo goodsInfo = adapter
							.getItem(pos);
					if (goodsInfo != null) {
						GoodsDetailActivity.startThisActivity(
								AdGoodsListActivity.this, goodsInfo.goodsId);
					}

				}
			}
		});

		gridView.getRefreshableView().setAdapter(adapter);
		gridView.getRefreshableView().setOnItemClickListener(this);
		gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading && gridView.getRefreshableView()
						.getFooterViewsCount() > 0) {
					getGoodsListData();
				}
			}
		});

		// 正在滚动时停止加载图片
		gridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		gridView.setOnItemClickListener(this);
	}

	private void initData() {
		showLoadingLayout();
		getGoodsListData();
	}

	private void setData(String imageUrl, ArrayList<GoodsBaseInfo> list) {
		// 加载头部
		if (StringUtil.isEmptyString(imageUrl)) {
			// With no image URL the header is removed, so onItemClick's header count becomes 0 and
			// positions map straight to items.
			gridView.getRefreshableView().removeHeaderView(imageView);
		} else {
			ImageLoader.getInstance().displayImage(imageUrl, imageView, null,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ExtendableListView.LayoutParams lp = new ExtendableListView.LayoutParams(
										ExtendableListView.LayoutParams.MATCH_PARENT,
										Global.screenWidth);
								// 重新设置高度
								lp.height = (int) (((float) Global.screenWidth
										* loadedImage.getHeight() / loadedImage
										.getWidth()));
								view.setLayoutParams(lp);
							}
						}
					}, imageView);
		}

		adapter.refreshList(list);
	}

	// 请求商品列表数据
	private void getGoodsListData() {
		isLoading = true;
		GApp.instance()
				.getWtHttpManager()
				.getAdGoodsList(this, adId, pageIndex, PAGE_SIZE, lastId,
						REQUEST_GET_GOODS_LIST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int goodsPosition = position
				- gridView.getRefreshableView().getHeaderViewsCount();
		GoodsBaseInfo goodsInfo = adapter.getItem(
				goodsPosition);
		if (goodsInfo != null) {
			GoodsDetailActivity.startThisActivity(AdGoodsListActivity.this,
					goodsInfo.goodsId);
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		isLoading = false;
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
				case REQUEST_GET_GOODS_LIST:
					showContentLayout();
					gridView.onRefreshComplete();
					AdGoodsListParser goodsP = (AdGoodsListParser) resultData
							.inflater();
					ArrayList<GoodsBaseInfo> goods = goodsP.goodsList;
					if (goods != null && goods.size() > 0) {
						// A short page, e.g. 7 items when 12 were asked for, means the last page:
						// the footer is removed and the last-item listener stops loading.
						if (goods.size() < PAGE_SIZE
								&& gridView.getRefreshableView()
								.getFooterViewsCount() > 0) {
							gridView.getRefreshableView().removeFooterView(
									listFooterView);
						}

						ArrayList<GoodsBaseInfo> currentList = adapter
								.getList();
						if (currentList == null) {
							currentList = new ArrayList<GoodsBaseInfo>();
						}

						if (pageIndex == 1) {
							currentList.clear();
							// A full first page puts the footer back if an earlier short page had
							// removed it.
							if (goods.size() >= PAGE_SIZE
									&& gridView.getRefreshableView()
									.getFooterViewsCount() == 0) {
								gridView.getRefreshableView().addFooterView(
										listFooterView);
							}

						}

						// Updated before the items are appended; the next request continues after
						// this id.
						lastId = goods.get(goods.size() - 1).goodsId;
						pageIndex++;
						currentList.addAll(goods);
						setData(goodsP.imageUrl, currentList);
					} else {
						// An empty first page shows the no-data layout, while an empty later page
						// only tells the user the end was reached.
						if (pageIndex == 1) {
							showNoDataLayout();
						} else {
							ToastUtil.showShort("已经到底了~");
						}

						if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
							gridView.getRefreshableView().removeFooterView(
									listFooterView);
							adapter.notifyDataSetChanged();
						}
					}
					break;
			}
		} else {
			showErrorLayout();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
						   int token) {
		isLoading = false;
		showErrorLayout();
	}

	@Override
	public void onRetryClick() {
		// Repeats the request for the current pageIndex, which advances only after a successful
		// non-empty page.
		showLoadingLayout();
		getGoodsListData();
	}

	/**
	 * -1 means no edit is pending; it is reset after every result for the edit request code,
	 * whether or not it was RESULT_OK.
	 */
	private static int handlerPosition = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case RESULT_EDIT_GOODS:
						// A RESULT_OK reply must carry the edited item as the serializable extra
						// "goods".
						GoodsBaseInfo info = (GoodsBaseInfo) intent
								.getSerializableExtra("goods");
						adapter.refreshList(handlerPosition, info);
						handlerPosition = -1;
						break;
				}
				break;
			default:
				switch (requestCode) {
					case RESULT_EDIT_GOODS:
						handlerPosition = -1;
						break;
				}
				break;
		}
	}

	public static void startThisActivity(Context context, String adId) {
		Intent intent = new Intent(context, AdGoodsListActivity.class);
		intent.putExtra("id", adId);
		context.startActivity(intent);
	}

}
