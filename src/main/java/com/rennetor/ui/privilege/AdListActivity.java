/*
 * Shows a paged list of ad entries for the ad id passed in the launching intent, with an optional
 * header image above a pull-to-refresh list. A refresh resets paging and asks the app's shared
 * HTTP manager for a page. The reply arrives in onSuccessful, which merges pages into the
 * adapter's list, records the last entry's adId and decides whether loading more stays enabled.
 * Tapping an entry picks a target screen by its adType, and one type opens another instance of
 * this same screen for a nested ad.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.AdInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdListParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.adapter.AdListAdapter;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AdListActivity extends NetActivity implements UICallBack, AdapterView.OnItemClickListener {

    /**
     * Token sent with each request and matched again in onSuccessful to recognise the reply.
     */
    private final static int REQUEST_GET_AD_LIST = 1;
    private final static int PAGE_SIZE = 12;
    private PullToRefreshListView listView;
    private AdListAdapter adapter;
    private ProgressImageView imageView;
    /**
     * Starts at 1 and moves up only after a page whose last adId differs from lastId has been
     * merged.
     */
    private int pageIndex = 1;
    private String adId = "";
    /**
     * adId of the last entry in the most recently merged page; it is sent with each request and
     * reset to 0 on refresh.
     */
    private long lastId;
    /**
     * Records whether imageView is attached as a header, so setData can re-attach it after a
     * removal without adding it twice.
     */
    private boolean hasHeader = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        adId = getIntent().getStringExtra("id");
        // A missing or empty id closes the screen before any view is built, so no request is ever
        // sent.
        if (StringUtil.isEmptyString(adId)) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        setTitleView("特权精选", null);
        imageView = new ProgressImageView(this);
        imageView.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
        // The header starts square, screen width by screen width, until the loaded image supplies
        // its real proportions.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.screenWidth));

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The header is attached before the adapter is set, which older ListView versions require.
        listView.addHeaderView(imageView);
        adapter = new AdListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with lastId 0, so onSuccessful clears the old entries
                // before adding the new ones.
                pageIndex = 1;
                lastId = 0;
                getAdListData();
            }

            @Override
            public void onLoadMore() {
                getAdListData();
            }
        });
        // Image loading pauses while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        showLoadingLayout();
        listView.startRefreshing();
    }

    private void setData(String iamageUrl, ArrayList<AdInfo> infos) {
        if(StringUtil.isEmptyString(iamageUrl)){
            listView.removeHeaderView(imageView);
            hasHeader = false;
        }else{
            if (!hasHeader) {
                listView.addHeaderView(imageView);
                hasHeader = true;
            }
            ImageLoader.getInstance().displayImage(iamageUrl, imageView, null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.screenWidth);
                        // Keeps the image's aspect ratio at full screen width; for example, width
                        // 1080 and a 600x400 image give 1080 * 400 / 600 = 720.
                        params.height = (int) ((float) Global.screenWidth * loadedImage.getHeight() / loadedImage.getWidth());
                        view.setLayoutParams(params);
                    }
                }
            }, imageView);
        }
        // Receives the whole accumulated list, not just the newest page.
        adapter.refreshList(infos);
    }

    private void getAdListData() {
        // Sends the page index, a page size of 12 and lastId; the reply comes back to onSuccessful
        // with token REQUEST_GET_AD_LIST.
        GApp.instance().getWtHttpManager().getAdList(this, adId, pageIndex, PAGE_SIZE, lastId, REQUEST_GET_AD_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count header rows, so the header count is subtracted; with the header
        // attached, row 1 maps to item 0 and a tap on the header gives -1 and is ignored.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        AdInfo info = adapter.getItem(position);
        switch (info.adType) {
            case 1:
                MWebViewActivity.startWebView(this, info.adTitle, info.target);
                break;
            case 2:
                // target must parse as a long; a non-numeric target throws, the exception is
                // swallowed and the tap does nothing.
                try {
                    GoodsDetailActivity.startThisActivity(this, Long.valueOf(info.target));
                } catch (Exception e) {
                }
                break;
            case 3:

                try {
                    ShopDetailActivity.startThisActivity(AdListActivity.this, Long.valueOf(info.target));
                } catch (Exception e) {
                }

                break;
            case 4:
                // Types 4 to 6 pass this entry's own adId to a list screen; type 6 opens a new
                // AdListActivity for it.
                AdGoodsListActivity.startThisActivity(AdListActivity.this, "" + info.adId);
                break;
            case 5:
                AdShopListActivity.startThisActivity(AdListActivity.this, "" + info.adId);
                break;
            case 6:
                AdListActivity.startThisActivity(AdListActivity.this, "" + info.adId);
                break;
            case 7:
                if (!StringUtil.isEmptyString(String.valueOf(info.adId))) {
                    PrivilegeDetailActivity.startCouponDetail(AdListActivity.this,
                            info.adTitle, "" + info.adId);
                }
                break;
            case 8:
                if (!StringUtil.isEmptyString(String.valueOf(info.adId))) {
                    // Unlike type 7, type 8 passes target instead of adId and no title.
                    PrivilegeDetailActivity.startCouponDetail(AdListActivity.this,  "" + info.target);
                }
                break;

        }
    }

    @Override
    public void onSuccessful(ResultData result, int taskId, int token) {
        if (result != null && result.isSuccess()) {
            switch (token) {
                case REQUEST_GET_AD_LIST:
                    showContentLayout();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    AdListParser paser = (AdListParser) result.inflater();
                    ArrayList<AdInfo> infos = paser.adList;
                    if (infos != null && infos.size() > 0) {
                        ArrayList<AdInfo> adapterList = adapter.getList();
                        if (adapterList == null) {
                            adapterList = new ArrayList<AdInfo>();
                        }
                        // A page ending on the same adId as the last merged page repeats it, so
                        // loading more is turned off and nothing is merged; for example, lastId 57
                        // and a reply ending in 57 stops here.
                        if (lastId == infos.get(infos.size() - 1).adId) {
                            listView.setPullLoadEnable(false);
                            return;
                        }
                        // The first page replaces the existing entries and later pages are
                        // appended.
                        if (pageIndex == 1) {
                            adapterList.clear();
                        }
                        lastId = infos.get(infos.size() - 1).adId;
                        pageIndex++;
                        adapterList.addAll(infos);
                        setData(paser.imageUrl,adapterList);
                        // A page shorter than 12 entries is treated as the last one.
                        if (infos != null && infos.size() < PAGE_SIZE) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty first page shows the no-data layout, and an empty later page
                        // only shows a toast.
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("已经到底了~");
                        }
                        listView.setPullLoadEnable(false);
                    }
                    break;
            }
        } else {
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
        // Retry resends with the current pageIndex and lastId, so the request that failed is
        // repeated.
        showLoadingLayout();
        getAdListData();
    }

    /**
     * The id extra set here is what onCreate reads and checks for emptiness.
     */
    public static void startThisActivity(Context context, String adId) {
        Intent intent = new Intent(context, AdListActivity.class);
        intent.putExtra("id", adId);
        context.startActivity(intent);
    }
}
