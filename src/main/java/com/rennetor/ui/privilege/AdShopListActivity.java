/*
 * Shows the shops linked to one ad id as a paged pull-to-refresh list, with an optional banner
 * image as the list header. A pull or load-more gesture calls getShopListData, which sends the ad
 * id, page number, PAGE_SIZE and last shop id, with the results arriving in onSuccessful. Each
 * non-empty page is appended to the adapter's list, and then setData attaches or detaches the
 * banner and reloads the adapter. The paging cursor is shared by the refresh listener, the success
 * handler and onRetryClick.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdShopListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.ShopListAdapter;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 店铺列表
 *
 */
public class AdShopListActivity extends NetActivity implements UICallBack, AdapterView.OnItemClickListener {
    /**
     * Number of shops asked for per page; a response with fewer items than this is treated as the
     * last page and turns load-more off.
     */
    private static final int PAGE_SIZE = 12;
    private static final int REQUEST_GET_SHOP_LIST = 1;
    private ProgressImageView imageView;
    private PullToRefreshListView listView;
    private ShopListAdapter adapter;
    /**
     * pageIndex and lastId together form the paging cursor sent with every request. A refresh
     * resets them to 1 and 0, and each non-empty page moves pageIndex on by one and sets lastId to
     * the shopId of that page's final shop.
     */
    private int pageIndex = 1;
    private long lastId;
    /**
     * Records whether imageView is attached as a list header, so setData removes it only once and
     * re-adds it only when it is missing, which avoids a duplicate header.
     */
    private boolean hasHeader = true;
    private String adId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_shop_list);
        // Without an ad id there is nothing to query, so the activity closes before any view or
        // request is set up.
        adId = getIntent().getStringExtra("id");
        if (StringUtil.isEmptyString(adId)) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        setTitleView("店铺列表", null);

        imageView = new ProgressImageView(this);
        imageView.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
        // The header starts as a square one screen width high until the real image size is known
        // in setData.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Global.screenWidth));
        imageView.setBackgroundColor(Color.parseColor("#f7f1ec"));

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.addHeaderView(imageView);

        adapter = new ShopListAdapter(AdShopListActivity.this, null);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts the cursor; the success handler clears the old items only when the
                // first page arrives, so the list stays visible while the refresh is loading.
                pageIndex = 1;
                lastId = 0;
                getShopListData();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current cursor, so the request continues after the last shop
                // already shown.
                getShopListData();
            }
        });

        // Pauses image loading while the list is scrolled or flung, which keeps scrolling smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        showLoadingLayout();
        listView.startRefreshing();
    }

    private void setData(String imageUrl, ArrayList<ShopBaseInfo> list) {

        if (StringUtil.isEmptyString(imageUrl)) {
            listView.removeHeaderView(imageView);
            hasHeader = false;
        } else {
            if (!hasHeader) {
                listView.addHeaderView(imageView);
                hasHeader = true;
            }
            ImageLoader.getInstance().displayImage(imageUrl, imageView, null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null) {
                        ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Global.screenWidth);
                        // Scales the header to the image's aspect ratio at full screen width; for
                        // example, a 1080 px wide screen and a 750x500 image give 1080 * 500 / 750
                        // = 720 px.
                        lp.height = (int) ((float) Global.screenWidth * loadedImage.getHeight() / loadedImage.getWidth());
                        view.setLayoutParams(lp);
                    }
                }
            }, imageView);
        }

        adapter.refreshList(list);
    }

    private void getShopListData() {
        GApp.instance().getWtHttpManager().getAdShopList(this, adId, pageIndex, PAGE_SIZE, lastId, REQUEST_GET_SHOP_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header rows, so they are subtracted to get the adapter index;
        // with the banner attached, position 1 maps to shop 0.
        int itemIndex = position - listView.getHeaderViewsCount();
        ShopBaseInfo info = adapter.getItem(itemIndex);

        if (info != null) {
            ShopDetailActivity.startThisActivity(AdShopListActivity.this, info.shopId);
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Successful results carrying the list token fill the list; failed ones show the error layout.
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case REQUEST_GET_SHOP_LIST:
                    showContentLayout();
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    AdShopListParser paser = (AdShopListParser) resultData.inflater();
                    ArrayList<ShopBaseInfo> shopList = paser.shopList;

                    if (shopList != null && shopList.size() > 0) {
                        ArrayList<ShopBaseInfo> currentList = adapter.getList();
                        if (currentList == null) {
                            currentList = new ArrayList<>();
                        }

                        // pageIndex is still 1 only for the first page after a refresh, so this is
                        // where earlier results are dropped.
                        if (pageIndex == 1) {
                            currentList.clear();
                        }

                        lastId = shopList.get(shopList.size() - 1).shopId;
                        pageIndex++;
                        currentList.addAll(shopList);

                        setData(paser.imageUrl, currentList);

                        // For example, a page of 7 shops is below the 12 requested, so no further
                        // page is offered; a full page of 12 keeps load-more on.
                        if (shopList.size() < PAGE_SIZE) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty page on page 1 means the ad has no shops; on a later page it
                        // means the end of the list. In both cases load-more stops.
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("已经到底了~");
                        }
                        listView.setPullLoadEnable(false);
                    }
                    break;
            }
        } else if (token == REQUEST_GET_SHOP_LIST) {
            listView.stopRefresh();
            listView.stopLoadMore();
            showErrorLayout();
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        showErrorLayout();
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        // Retries with the cursor unchanged, so a failed load-more asks again for the same page.
        getShopListData();
    }

    public static void startThisActivity(Context context, String adId) {
        Intent intent = new Intent(context, AdShopListActivity.class);
        intent.putExtra("id", adId);
        context.startActivity(intent);
    }
}
