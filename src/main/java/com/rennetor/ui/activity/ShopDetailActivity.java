/*
 * Shows one shop's detail screen: a header with the shop's profile, labels, discounts, coupons and
 * follow state, above a staggered grid of its goods that loads in batches as the user scrolls.
 * onCreate reads the shop id, initView wires the views and listeners, and initData sends the
 * shop-detail request and the first goods-list request. Every HTTP reply comes back through
 * onSuccessful or onNetError and is routed by its REQUEST_* token. Goods paging is driven by
 * lastId and by whether the list footer is attached; the scroll listeners and the goods-list reply
 * share both. Screens opened for a result report back through onActivityResult, which uses
 * handlerPosition and isbuy to update the grid or reload the shop.
 */
package com.rennetor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.entity.CouponInfo;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopBaseInfo.DiscountStrObj;
import com.rennetor.entity.ShopDetailInfo;
import com.rennetor.entity.ShopLabelInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.network.http.packet.ShopDetailGoodsListParser;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.third.UmengHelper;
import com.rennetor.ui.adapter.GoodsListStaggeredAdapter;
import com.rennetor.ui.adapter.GoodsListStaggeredAdapter.GoodsEventListener;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter;
import com.rennetor.ui.adapter.ShopDetailCouponListAdapter.OnCouponListener;
import com.rennetor.ui.privilege.OrderActivity;
import com.rennetor.ui.scan.ScanStartUpActivity;
import com.rennetor.ui.seller.EditShopActivity;
import com.rennetor.ui.seller.UploadGoodActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.StarView;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FastBlur;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShopDetailActivity extends BaseActivity implements UICallBack, OnClickListener, OnItemClickListener {

    /**
     * Tokens passed with each HTTP request and handed back to onSuccessful and onNetError, which
     * switch on them to tell the replies apart; each must stay distinct.
     */
    private static final int REQUEST_VERIFY_SHARE_URL = 0;
    private static final int REQUEST_GET_SHOP_DETAIL = 1;
    private static final int REQUEST_GET_SHOP_GOODS_LIST = 2;
    private static final int REQUEST_ADD_FAVORITE = 3;
    private static final int REQUEST_DEL_FAVORITE = 4;
    private static final int REQUEST_GET_SHARE_URL = 5;

    /**
     * Batch size sent with every goods request. A reply holding at least this many items
     * re-attaches the footer, which lets the next batch load.
     */
    private static final int PAGE_SIZE = 20;//一页数据条数 最多20条

    /**
     * Read from the "id" intent extra; 0 means no shop was given, and onCreate then finishes at
     * once.
     */
    private long shopId = 0;
    /**
     * Stays null until a shop-detail reply parses. The favorite handlers and
     * addFavorite/delFavorite check it before use.
     */
    private ShopDetailInfo shopDetailInfo = null;

    private PullToRefreshStaggeredGridView gridView;
    private GoodsListStaggeredAdapter adapter;

    private View loadingLayout;
    private View errorLayout;

    private View listHeaderView;

    private ImageView headImageView;

    private TextView nameTextView, starCountTextView, favoriteCountTextView;

    LinearLayout tagLayout;


    private TextView addressTextView, disTextView, phoneTextView, descTextView, favoriteBtn, discountTextView, couponTextView;

    private InnerListView couponListView;
    private ShopDetailCouponListAdapter couponAdapter;

    private View listFooterView;


    /**
     * Set to 1 before every goods request and incremented after each accepted batch. The request
     * that goes out therefore always carries 1; the position in the list comes from lastId.
     */
    private int pageIndex = 1;
    /**
     * Goods id of the last item in the most recently accepted batch. It stays 0 until the first
     * non-empty batch arrives, which marks the first load: the adapter list is cleared and the
     * "end reached" toast is suppressed.
     */
    private long lastId = 0;

    private View shareBtn;

    private View uploadGoodsTextView;
    private View editShopBtn;
    private View gotoEvaluateBtn;
    private TextView bottomTextView;
    private View sellerBottomLayout;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are a separate
     * number space from the REQUEST_* HTTP tokens, so equal values do not collide.
     */
    private static final int RESULT_EDIT_SHOP = 1;
    private static final int RESULT_GO_GOODS_DETAIL = 2;
    private static final int RESULT_PAY = 3;
    private static final int RESULT_EDIT_GOODS = 4;


    /**
     * Static, so it is shared by every instance of this screen. It holds the grid position of the
     * goods item opened for detail or edit, so the result can be applied to that item; it is reset
     * to -1 once used.
     */
    private static int handlerPosition = -1;
    View fastView;
    StarView starView;
    ImageView headbg;
    private View headIconLayout;

    /**
     * Delegate of the PauseOnScrollListener wrappers. It toggles the back-to-top button and asks
     * for the next goods batch once the grid's end is on screen.
     */
    private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once the header has scrolled 40 px or more above the top, the back-to-top button
            // appears.
            if (listHeaderView.getTop() <= -40) {
                fastView.setVisibility(View.VISIBLE);
            } else {
                fastView.setVisibility(View.GONE);
            }

            // Example: first visible 15 plus 5 visible gives 20; with 20 total items the end is
            // reached and a load is tried.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen >= totalItemCount) {
                // 用getRefreshableView()来获取真实的控件
                LogUtil.show("load more");
                // The footer is attached only after a full batch, so without it no request is
                // sent. Repeated scroll events that slip through before the reply lands are
                // dropped in onSuccessful by the lastId comparison.
                if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
                    // 判断只有当footView添加上去了才去请求数据
                    getShopGoodsListData();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        shopId = getIntent().getLongExtra("id", 0);
        if (shopId == 0) {
            finish();
        } else {
            initView();
            initData();
            MobclickAgent.onEvent(this, "shopdetail_0");
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        gridView = (PullToRefreshStaggeredGridView) findViewById(R.id.gridView);
        // Pull-to-refresh gestures are off; loading is driven only by the scroll and last-item
        // listeners.
        gridView.setMode(Mode.DISABLED);

        // Inflated without a parent because it is added later as the grid's header view.
        listHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_top, null);// 获取头部视图

        TextView footTextView = new TextView(this);

        headbg = (ImageView) listHeaderView.findViewById(R.id.user_bg);
        // A default background is decoded and blurred at once, so the header has a backdrop before
        // any shop data arrives.
        Bitmap mbs = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_my_user_bg);
        setHeadBgImageView(mbs);


        nameTextView = (TextView) listHeaderView.findViewById(R.id.tv_uname);
        headImageView = (ImageView) listHeaderView.findViewById(R.id.headImageView);

        fastView = findViewById(R.id.fast_totop);
        fastView.setOnClickListener(this);
        fastView.setVisibility(View.GONE);


        footTextView.setTextColor(getResources().getColor(R.color.color_666666));
        footTextView.setGravity(Gravity.CENTER);

        footTextView.setText("加载中...");

        // This plain TextView is the footer whose presence gates further paging. It is added and
        // removed in onSuccessful.
        listFooterView = footTextView;

        starCountTextView = (TextView) listHeaderView.findViewById(R.id.starCountTextView);

        favoriteCountTextView = (TextView) listHeaderView.findViewById(R.id.favoriteCountTextView);

        tagLayout = (LinearLayout) listHeaderView.findViewById(R.id.tagLayout);

        findViewById(R.id.backBtn).setOnClickListener(this);

        shareBtn = findViewById(R.id.shareBtn);

        starView = (StarView) listHeaderView.findViewById(R.id.starLayout);

        gotoEvaluateBtn = listHeaderView.findViewById(R.id.gotoEvaluateBtn);

        addressTextView = (TextView) listHeaderView.findViewById(R.id.addressTextView);

        disTextView = (TextView) listHeaderView.findViewById(R.id.disTextView);

        phoneTextView = (TextView) listHeaderView.findViewById(R.id.phoneTextView);

        descTextView = (TextView) listHeaderView.findViewById(R.id.descTextView);

        favoriteBtn = (TextView) listHeaderView.findViewById(R.id.favoriteBtn);
        discountTextView = (TextView) listHeaderView.findViewById(R.id.discountTextView);


        couponListView = (InnerListView) listHeaderView.findViewById(R.id.couponListView);
        // Starts with no data; setShopData fills it from the shop detail's coupon list.
        couponAdapter = new ShopDetailCouponListAdapter(this, null);
        couponAdapter.setOnCouponListener(new OnCouponListener() {

            @Override
            public void onSuccess() {
                // After a coupon is claimed, a shop not yet followed is followed automatically.
                // This reads shopDetailInfo, which is set by then because coupons only show once a
                // detail has loaded.
                if (shopDetailInfo.favorite == 0) {
                    ToastUtil.showShort("成功领取特权券,顺便帮你关注该店铺~");
                    showProgressDialog("关注店铺中..");
                    addFavorite();
                } else {
                    ToastUtil.showShort("成功领取特权券");
                }
            }

            @Override
            public void payCoupon(CouponInfo coupon, int payPosition) {
                // Setting isbuy makes onActivityResult reload the shop detail on return, so the
                // coupon list reflects the purchase.
                isbuy = true;
                OrderActivity.startOrderActivity(ShopDetailActivity.this, coupon, RESULT_PAY);
            }

        });
        couponListView.setAdapter(couponAdapter);

        couponTextView = (TextView) listHeaderView.findViewById(R.id.couponTextView);

        errorLayout = findViewById(R.id.errorLayout);
        loadingLayout = findViewById(R.id.loadingLayout);

        editShopBtn = findViewById(R.id.editShopBtn);

        bottomTextView = (TextView) findViewById(R.id.bottomTextView);
        sellerBottomLayout = findViewById(R.id.sellerBottomLayout);
        uploadGoodsTextView = findViewById(R.id.uploadGoodsTextView);

        gridView.getRefreshableView().addHeaderView(listHeaderView);

        adapter = new GoodsListStaggeredAdapter(this, null);
        adapter.setGoodsEventListener(new GoodsEventListener() {

            @Override
            public void onEditBtnClick(int position, GoodsBaseInfo goods) {
                UploadGoodActivity.startEditActivity(ShopDetailActivity.this, goods, RESULT_EDIT_GOODS);
                handlerPosition = position;
            }

            @Override
            public void onItemSingleClick(int position, GoodsBaseInfo info) {
                // The item is re-read from the adapter by position. Only its goodsId goes to the
                // detail screen, and the position is kept for onActivityResult.
                GoodsBaseInfo goodsItem = adapter.getItem(position);
                if (info != null) {
                    GoodsDetailActivity.startThisActivity(ShopDetailActivity.this, goodsItem.goodsId, RESULT_GO_GOODS_DETAIL);
                    handlerPosition = position;
                    MobclickAgent.onEvent(ShopDetailActivity.this, "shopdetail_7");

                }
            }
        });
        gridView.getRefreshableView().setAdapter(adapter);

        // Image loading pauses while the grid scrolls or flings; every scroll event is still
        // forwarded to listViewOnScrollListener.
        gridView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, listViewOnScrollListener));
        // A second trigger for the next batch, behind the same footer check as the scroll
        // listener.
        gridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
                    // 判断只有当footView添加上去了才去请求数据
                    getShopGoodsListData();
                }
            }
        });

        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, listViewOnScrollListener));

        gridView.setOnItemClickListener(this);


        // The owner viewing their own shop gets the seller bottom bar; any other viewer gets no
        // bottom frame. bottomTextView is hidden in both branches.
        if (GApp.instance().getUserInfo().shopId == shopId) {
            //是卖家对于自己店铺
            bottomTextView.setVisibility(View.GONE);

            sellerBottomLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.frame_bottom).setVisibility(View.VISIBLE);
        } else {
            bottomTextView.setVisibility(View.GONE);
            sellerBottomLayout.setVisibility(View.GONE);
            findViewById(R.id.frame_bottom).setVisibility(View.GONE);
        }

        starCountTextView.setOnClickListener(this);
        favoriteCountTextView.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        gotoEvaluateBtn.setOnClickListener(this);
        couponTextView.setOnClickListener(this);
        phoneTextView.setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        editShopBtn.setOnClickListener(this);
        bottomTextView.setOnClickListener(this);
        uploadGoodsTextView.setOnClickListener(this);
    }


    /**
     * Both requests go out together; the loading layout stays until the shop-detail reply decides
     * between the content and error layouts.
     */
    private void initData() {
        showLoadingLayout();
        getShopData();
        getShopGoodsListData();
    }

    /**
     * A null detail is ignored and earlier data stays shown. Otherwise the detail is stored and
     * each header field is filled, with a placeholder text where a value is empty.
     */
    private void setShopData(ShopDetailInfo info) {
        if (info != null) {
            this.shopDetailInfo = info;
            if (headImageView != null) {
                ImageLoader.getInstance().displayImage(info.getShopLogoUrl(), headImageView, GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
            }
            nameTextView.setText(shopDetailInfo.shopName);
            starCountTextView.setText("" + shopDetailInfo.starCount);
            favoriteCountTextView.setText("" + shopDetailInfo.favoriteCount);
            setFavoriteBtn(shopDetailInfo.favorite == 1);

            // Labels are rebuilt from scratch on each call so that a reload does not duplicate
            // them. All tag views share one LayoutParams carrying a 5 dp right margin.
            if (shopDetailInfo.labelList != null && shopDetailInfo.labelList.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = DensityUtil.dip2px(5);
                for (ShopLabelInfo label : shopDetailInfo.labelList) {
                    if (label.labelType == ShopLabelInfo.TYPE_STYLE) {//只显示类型为1的标签
                        TextView tagView = new TextView(this);
                        tagView.setTextSize(12);
                        tagView.setTextColor(getResources().getColor(R.color.color_666666));
                        tagView.setBackgroundResource(R.drawable.shop_detail_tag_bg);
                        tagView.setGravity(Gravity.CENTER);
                        tagView.setLayoutParams(lp);
                        tagView.setText(label.labelName);
                        tagLayout.addView(tagView);
                    }
                }
                // When none of the labels are of the style type, nothing was added and the row is
                // hidden.
                if (tagLayout.getChildCount() <= 0) {
                    tagLayout.setVisibility(View.GONE);
                }

            } else {
                tagLayout.setVisibility(View.GONE);
            }

            if (StringUtil.isEmptyString(shopDetailInfo.address)) {
                addressTextView.setText("暂无地址");
            } else {
                addressTextView.setText(shopDetailInfo.address);
            }

            // Builds one line from all discounts. Example: entries (A, desc "x") and (B, no desc)
            // give A's parsed title + "(x) " followed by B's parsed title + " ".
            if (shopDetailInfo.discountStrList != null && shopDetailInfo.discountStrList.size() > 0) {
                String discountStr = "";
                for (DiscountStrObj discountStrObj : shopDetailInfo.discountStrList) {
                    discountStr += ShopBaseInfo.parserDiscountTitle(discountStrObj.title, discountStrObj.type);
                    if (!StringUtil.isEmptyString(discountStrObj.desc)) {
                        discountStr += "(" + discountStrObj.desc + ")";
                    }
                    discountStr += " ";
                }
                discountTextView.setVisibility(View.VISIBLE);
                discountTextView.setText(discountStr);
                discountTextView.setFocusable(true);
            } else {
                discountTextView.setVisibility(View.GONE);
            }

            // A distance of 0 or less shows the placeholder; otherwise the value is formatted
            // through StringUtil with 2 as its second argument and followed by the kilometre unit.
            if (shopDetailInfo.distance > 0) {
                disTextView.setText(StringUtil.getFormatDecimalString("" + shopDetailInfo.distance, 2) + "公里");
            } else {
                disTextView.setText("暂无距离");
            }

            if (StringUtil.isEmptyString(shopDetailInfo.phoneNumber)) {
                phoneTextView.setText("暂无电话");
            } else {
                phoneTextView.setText(shopDetailInfo.phoneNumber);
            }

            if (StringUtil.isEmptyString(shopDetailInfo.desc)) {
                descTextView.setText("暂无描述");
            } else {
                descTextView.setText(shopDetailInfo.desc);
            }

            starView.setStar(shopDetailInfo.starLevel);

            // Hidden first, so the owner never sees it; a visitor sees it only when favor is
            // non-empty.
            TextView favorTextView = (TextView) findViewById(R.id.favorTextView);
            favorTextView.setVisibility(View.GONE);
            if (shopId != GApp.instance().getUserInfo().shopId) {//不是自己浏览自己店铺
                if (!StringUtil.isEmptyString(shopDetailInfo.favor)) {
                    favorTextView.setVisibility(View.VISIBLE);
                    favorTextView.setText(shopDetailInfo.favor);
                } else {
                    favorTextView.setVisibility(View.GONE);
                }
            }

            // The coupon list starts collapsed each time detail data arrives, including on
            // reloads.
            View couponLayout = listHeaderView.findViewById(R.id.couponLayout);
            if (shopDetailInfo.couponList != null && shopDetailInfo.couponList.size() > 0) {
                couponLayout.setVisibility(View.VISIBLE);
                couponAdapter.refreshView(shopDetailInfo.couponList);
                setCouponListView(false);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null bitmap falls back to the stock background resource. Otherwise the bitmap is scaled
     * down and blurred on a new thread, and only the final setImageBitmap is posted to the UI
     * thread.
     */
    private void setHeadBgImageView(final Bitmap bitmap) {
        if (bitmap == null) {
            headbg.setImageResource(R.drawable.icon_my_user_bg);
        } else {
            Thread thread = new Thread() {
                public void run() {
                    // Example: a screen width of 1080 gives a 270 x 270 bitmap before blurring;
                    // when scaling returns null, the original bitmap is used instead.
                    int quarterWidth = Global.screenWidth / 4;//屏幕宽度的四分之一
                    Bitmap newBimap = Bitmap.createScaledBitmap(bitmap,
                            quarterWidth, quarterWidth, false);
                    if (newBimap == null) {
                        newBimap = bitmap;
                    }
                    // The third argument tells FastBlur whether it is working on the scaled copy
                    // (true) or on the caller's original bitmap (false).
                    final Bitmap blurBimap = FastBlur.doBlur(newBimap, 8,
                            newBimap == bitmap ? false : true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (headbg != null)
                                headbg.setImageBitmap(blurBimap);

                        }
                    });
                }

            };
            thread.start();
        }
    }

    /**
     * These three methods switch between mutually exclusive states; each one shows its own view
     * and hides the other two.
     */
    public void showContentLayout() {
        gridView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    public void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * 设置收藏按钮状态
     *
     * @param isFavorite 是收藏状态
     */
    private void setFavoriteBtn(boolean isFavorite) {
        // Only the label changes between the two states; the text colour is white either way.
        if (isFavorite) {
            favoriteBtn.setText("已关注");
            favoriteBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            favoriteBtn.setText("+关注");
            favoriteBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 设置店铺商品列表
     */
    private void setGoodsList(ArrayList<GoodsBaseInfo> goodsList) {
        // Replaces the grid's contents with the full accumulated list, not just the new batch.
        adapter.refreshList(goodsList);
    }

    /**
     * The toggle shows only when there is more than one coupon. Example: 3 coupons, collapsed,
     * reads "更多2张特权券", counting all but one.
     */
    private void setCouponListView(boolean isExpand) {
        int totalCount = couponAdapter.getTotalCount();

        if (totalCount > 1) {
            couponTextView.setVisibility(View.VISIBLE);
        } else {
            couponTextView.setVisibility(View.GONE);
        }

        if (isExpand) {
            couponAdapter.expand();
            couponTextView.setText("收起");
            couponTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_up, 0);
        } else {
            couponAdapter.collaps();
            int hideCount = totalCount - 1;
            couponTextView.setText("更多" + hideCount + "张特权券");
            couponTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_down, 0);
        }
    }

    /**
     * 获取店铺详情
     */
    private void getShopData() {
        // Replies arrive under REQUEST_GET_SHOP_DETAIL. It is called again after editing the shop,
        // after paying and on retry, so setShopData must cope with repeated calls.
        GApp.instance().getWtHttpManager().getShopDetail(this, shopId, true, REQUEST_GET_SHOP_DETAIL);
    }

    /**
     * 获取分享地址
     */
    private void getShareUrl() {
        GApp.instance().getWtHttpManager().getShareUrl(this, "shop", "" + shopId, REQUEST_GET_SHARE_URL);
    }

    /**
     * 添加店铺收藏
     */
    private void addFavorite() {
        // Does nothing before a detail has loaded; the reply toggles the button and count in
        // onSuccessful.
        if (shopDetailInfo != null) {
            GApp.instance().getWtHttpManager().addFavorite(this, shopDetailInfo.shopId, 2, REQUEST_ADD_FAVORITE);
        }
    }

    /**
     * 取消店铺收藏
     */
    private void delFavorite() {
        if (shopDetailInfo != null) {
            GApp.instance().getWtHttpManager().delFavorite(this, shopDetailInfo.shopId, 2, REQUEST_DEL_FAVORITE);
        }
    }

    /**
     * 获取店铺商品列表
     */
    private void getShopGoodsListData() {
        // Paging goes by lastId; when it is 0 the server returns the first batch.
        pageIndex = 1;
        GApp.instance().getWtHttpManager().getShopGoodsList(this, shopId, pageIndex, PAGE_SIZE, lastId, REQUEST_GET_SHOP_GOODS_LIST);
    }

    /**
     * Left empty; grid item taps are handled by the adapter's GoodsEventListener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.shareBtn:
                showProgressDialog("请稍候..");
                MobclickAgent.onEvent(this, "shopdetail_1");
                getShareUrl();
                break;

            case R.id.gotoEvaluateBtn:
                CommentDetailActivity.startShopComments(this, shopId);
                break;
            // Both views toggle follow state, based on the detail's current favorite flag; only
            // the analytics event recorded differs by source view.
            case R.id.favoriteBtn:
            case R.id.favoriteCountTextView:
                if (shopDetailInfo != null) {
                    showProgressDialog("操作中..");
                    if (shopDetailInfo.favorite == 1) {
                        delFavorite();
                        if (view.getId() == R.id.favoriteCountTextView)
                            MobclickAgent.onEvent(this, "shopdetail_3");
                    } else {
                        if (view.getId() == R.id.favoriteCountTextView)
                            MobclickAgent.onEvent(this, "shopdetail_2");
                        else MobclickAgent.onEvent(this, "shopdetail_5");
                        addFavorite();
                    }
                }
                break;
            case R.id.couponTextView:
                // Flips between expanded and collapsed using the adapter's current state.
                setCouponListView(couponAdapter.isExpand() ? false : true);
                break;
            case R.id.starCountTextView:
                CommentDetailActivity.startShopComments(this, shopId);
                break;
            case R.id.phoneTextView://CALL
                // Opens the dialer with the number filled in; the user still has to place the
                // call.
                if (!StringUtil.isEmptyString(shopDetailInfo.phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopDetailInfo.phoneNumber));
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("电话号码有误");
                }
                break;

            case R.id.bottomTextView:
                // Records a business event before opening the scan screen for this shop.
                BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("pxp2", 0));
                ScanStartUpActivity.startThisActivity(this, shopId);
                break;
            case R.id.uploadGoodsTextView:
                // Uploading needs both ownership of this shop and a logged-in user.
                if (shopId == GApp.instance().getUserInfo().shopId && GApp.instance().isLogin()) {
                    UploadGoodActivity.startActivity(this);
                }
                break;
            case R.id.editShopBtn:
                startActivityForResult(new Intent(this, EditShopActivity.class), RESULT_EDIT_SHOP);
                break;
            case R.id.fast_totop:
                if (gridView != null) {
                    // Jumps to the top and then smooth-scrolls, so the grid lands at position 0
                    // with no offset.
                    gridView.getRefreshableView().setSelection(0);
                    gridView.getRefreshableView().smoothScrollToPositionFromTop(0, 0);
                }
                break;
            case R.id.retryBtn:
                // Retry reloads the shop detail, and the goods list too when no page of it has
                // arrived yet.
                showLoadingLayout();
                getShopData();
                if (lastId == 0) {
                    getShopGoodsListData();
                }
                break;
        }
    }

    /**
     * Shows the given text in a bottom dialog; it is used for the share-score message.
     */
    private void showTip(String tip) {
        {
            View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
            TextView tv = (TextView) vs.findViewById(R.id.tv_tip);
            tv.setText(tip);
            BottomDialog bott = new BottomDialog(this);
            bott.addContentView(vs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bott.show();
        }
    }

    /**
     * Channel name set by the share callback and read when the share-verify reply builds its tip.
     */
    private String shareStr = "";
    /**
     * Set once a coupon goes to payment; while it is set, every onActivityResult reloads the shop
     * detail.
     */
    boolean isbuy = false;

    /**
     * Only for a logged-in user. It reports a completed share with the user id and channel number,
     * and the reply comes back as REQUEST_VERIFY_SHARE_URL.
     */
    public void httpShare(String share_type, int share_channel) {
        if (GApp.instance().isLogin()) {
            showProgressDialog("请稍候...");
            String uid = String.valueOf(GApp.instance().getUid());
            GApp.instance().getWtHttpManager().setShareVerify(this, uid, share_type, share_channel, REQUEST_VERIFY_SHARE_URL);
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The progress dialog is dismissed before any token is handled, whatever the outcome.
        dismissDialog();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case REQUEST_VERIFY_SHARE_URL:
                    try {
                        // The score is read from the "data" object of the reply body; a score of 0
                        // or less shows nothing.
                        JSONObject jsonObject = new JSONObject(resultData.getDataStr());
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        int score = dataObj.optInt("score");
                        if (score > 0) {
                            // 显示分享提示
                            showTip("成功分享至" + shareStr + "\n +" + score + "分");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_GET_SHOP_DETAIL:
                    // Content is shown only once a shop detail has been loaded. Otherwise the
                    // error layout is shown.
                    ShopDetailParser p = (ShopDetailParser) resultData.inflater();
                    if (p != null) {
                        setShopData(p.shopDetailInfo);
                    }
                    if (shopDetailInfo != null) {
                        showContentLayout();
                    } else {
                        showErrorLayout();
                    }
                    break;
                case REQUEST_GET_SHOP_GOODS_LIST:
                    // The raw reply is parsed by the goods-list parser; the new batch is merged
                    // into the adapter list only when it is non-empty and its last id differs from
                    // lastId.
                    gridView.onRefreshComplete();
                    ShopDetailGoodsListParser goodsP = (ShopDetailGoodsListParser) resultData.inflater();
                    ArrayList<GoodsBaseInfo> m = goodsP.goodsList;

                    if (m != null && m.size() > 0) {
                        long mlastId = m.get(m.size() - 1).goodsId;
                        // An equal last id means this batch was already applied, for example when
                        // two load triggers fired before the reply, so it is skipped.
                        if (mlastId != lastId) {
                            // The footer is detached before merging and re-attached below only for
                            // a full batch, which keeps at most one footer in place.
                            if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
                                // 去掉foot添加下次刷新时添加
                                gridView.getRefreshableView().removeFooterView(listFooterView);
                            }

                            // Builds on the adapter's current list so that batches accumulate; a
                            // new list is made when the adapter has none.
                            ArrayList<GoodsBaseInfo> currentList = adapter.getList();
                            if (currentList == null) {
                                currentList = new ArrayList<GoodsBaseInfo>();
                            }
                            // lastId is still 0 only for the first batch, so the list is cleared
                            // once. The footer is re-attached only if the batch was full: 20
                            // items adds it, 7 items means no further loading.
                            if (lastId == 0) {//第一次获取数据，先清空
                                currentList.clear();
                            }
                            //如果返回数据小于20，不需要再尝试刷新
                            if (m.size() >= PAGE_SIZE) {
                                gridView.getRefreshableView().addFooterView(listFooterView);
                            }
                            lastId = mlastId;
                            pageIndex++;
                            currentList.addAll(m);
                            setGoodsList(currentList);
                        }
                    } else {
                        // An empty reply after earlier batches means the end was reached; on the
                        // first load an empty shop shows no toast.
                        if (lastId != 0)// 非第一次刷新
                            ToastUtil.showShort("已经到底了~");
                        if (gridView.getRefreshableView().getFooterViewsCount() > 0) {
                            // 去掉foot添加下次刷新时添加
                            gridView.getRefreshableView().removeFooterView(listFooterView);
                        }
                    }
                    break;
                // The follow state and count are changed locally after the server confirms,
                // without reloading the detail.
                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("收藏成功");
                    setFavoriteBtn(true);
                    shopDetailInfo.favorite = 1;
                    shopDetailInfo.favoriteCount++;
                    favoriteCountTextView.setText("" + shopDetailInfo.favoriteCount);
                    break;

                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("已取消收藏");
                    setFavoriteBtn(false);
                    shopDetailInfo.favorite = 0;
                    shopDetailInfo.favoriteCount--;
                    favoriteCountTextView.setText("" + shopDetailInfo.favoriteCount);
                    break;

                // Sharing starts only when the server returns a non-empty share URL; the platform
                // callback then reports the channel through httpShare.
                case REQUEST_GET_SHARE_URL:
                    ShareUrlParser shareUrlP = (ShareUrlParser) resultData.inflater();
                    if (!StringUtil.isEmptyString(shareUrlP.shareUrl)) {
                        UmengHelper.instance().share();
                        UmengHelper.instance().initShare(this, shareUrlP.shareTitle, shareUrlP.shareContent, shareUrlP.shareUrl, new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int i, SocializeEntity socializeEntity) {
                                LogUtil.show("成功");
                                int channel;
                                // Each platform sets shareStr for the later tip. Sina records a
                                // name but does not call httpShare; the other four pass their own
                                // channel number.
                                if (platform == SHARE_MEDIA.SINA) {
                                    // 新浪
                                    shareStr = "新浪微博";
                                } else if (platform == SHARE_MEDIA.QZONE) {
                                    // qq空间
                                    channel = 2;
                                    shareStr = "qq空间";
                                    httpShare("shop_share", channel);
                                } else if (platform == SHARE_MEDIA.WEIXIN) {
                                    // 微信好友
                                    channel = 3;
                                    shareStr = "微信好友";
                                    httpShare("shop_share", channel);
                                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    // 微信朋友圈
                                    channel = 4;
                                    shareStr = "微信朋友圈";
                                    httpShare("shop_share", channel);
                                } else if (platform == SHARE_MEDIA.QQ) {
                                    // QQ
                                    channel = 6;
                                    shareStr = "QQ";
                                    httpShare("shop_share", channel);
                                }
                            }
                        });
                    }
                    break;
            }
        } else {
            // Of the failure replies, only these three tokens give feedback; the shop-detail
            // failure also switches to the error layout.
            switch (token) {
                case REQUEST_GET_SHOP_DETAIL:
                    ToastUtil.showShort("店铺信息获取失败!");
                    showErrorLayout();
                    break;
                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("取消收藏失败");
                    break;
                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("收藏失败");
                    break;
            }
        }
    }

    /**
     * Transport failures: a goods-list failure just ends the refresh state, a detail failure shows
     * the error layout, and any other request shows a generic toast.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        if (token == REQUEST_GET_SHOP_GOODS_LIST) {
            gridView.onRefreshComplete();
        } else if (token == REQUEST_GET_SHOP_DETAIL) {
            showErrorLayout();
        } else {
            ToastUtil.showShort("操作失败，请重试!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the share helper first, so that share flows which return here
        // can finish.
        UmengHelper.instance().setSocialResult(requestCode, resultCode, data, this);
        // Reloads the detail after editing the shop, whatever result code comes back.
        if (requestCode == RESULT_EDIT_SHOP) {
            getShopData();
        } else if (requestCode == RESULT_GO_GOODS_DETAIL) {
            // Returning with no data exits here, which also skips the isbuy reload further down.
            if (data == null)
                return;
            if (data != null && data.hasExtra(GoodsDetailActivity.RESULT_KEY_FAVORITE)) {
                // A missing value reads as -1, so only 0 or more is applied to the item at
                // handlerPosition.
                int favorite = data.getIntExtra(GoodsDetailActivity.RESULT_KEY_FAVORITE, -1);
                GoodsBaseInfo info = adapter.getItem(handlerPosition);

                if (favorite >= 0 && info != null) {
                    info.favorite = favorite;
                    adapter.notifyDataSetChanged();
                }
                handlerPosition = -1;
            }
        }
        // Paying and goods editing act only on RESULT_OK; a cancelled edit just clears
        // handlerPosition.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_PAY) {//刷新店铺页购买后特权券
                showProgressDialog("更新数据中,请稍候..");
                getShopData();
            } else if (requestCode == RESULT_EDIT_GOODS) {
                // The edited goods object replaces the grid item at the position saved when
                // editing began.
                GoodsBaseInfo info = (GoodsBaseInfo) data.getSerializableExtra("goods");
                adapter.refreshList(handlerPosition, info);
                handlerPosition = -1;
            }
        } else {
            if (requestCode == RESULT_EDIT_GOODS) {
                handlerPosition = -1;
            }
        }
        if (isbuy) {//刷新店铺页购买后特权券
            showProgressDialog("更新数据中,请稍候..");
            getShopData();
        }
    }

    /**
     * Returns without doing anything unless user info exists and the user is logged in; otherwise
     * it starts ShopDetailActivity2 with the shop id under the "id" extra.
     */
    public static void startThisActivity(Context context, long shopId) {
        if (GApp.instance().getUserInfo() == null || !GApp.instance().isLogin()) {
            return;
        }
        Intent intent = new Intent(context, ShopDetailActivity2.class);
        intent.putExtra("id", shopId);
        context.startActivity(intent);
    }
}
