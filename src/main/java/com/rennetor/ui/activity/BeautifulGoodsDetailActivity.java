/*
 * Shows one product's detail screen and lets the user add it to or remove it from a try-on basket
 * that lives in the global order object held by GApp. onCreate reads the product id and takes
 * count, total and savings from that order. It then sends the detail and comment requests, whose
 * answers come back through the UICallBack methods; the detail answer fills the texts, the image
 * pager and its dot row through setData. Toggling the basket button changes count first, then the
 * running total and savings, and writes them back into the order and into GApp. Sharing fetches a
 * share link and opens the share sheet; after a completed share on some platforms it asks the
 * server to verify the share and shows any score gained.
 */
package com.rennetor.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.entity.GoodsDetailInfo;
import com.rennetor.entity.MyOrderInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.GoodsDetailParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.ui.adapter.GoodsCommentListAdapter;
import com.rennetor.ui.adapter.RecommendGoodsListAdapter;
import com.rennetor.ui.home.MyOrderActivity;
import com.rennetor.ui.view.BottomDialog;
import com.rennetor.ui.view.InnerListView;
import com.rennetor.ui.view.OptionDialog;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautifulGoodsDetailActivity extends BaseActivity implements UICallBack,
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager vp_pic;//商品详情图集
    /**
     * Pages of the image pager, one per image id of the loaded product. The PagerAdapter in
     * setData hands these same instances to the ViewPager instead of creating new views.
     */
    private List<ImageView> listViews = new ArrayList<ImageView>();
    /**
     * Big-image URLs passed to BigPhotoActivity when a page is tapped. They are filled only
     * outside preview mode, in the same order as listViews, so a tapped position indexes the
     * matching URL.
     */
    private ArrayList<String> innerListViews = new ArrayList<String>();

    private TextView nameTextView;//商品名称
    private TextView priceTextView;//价格
    private TextView discountPriceTextView;//折后价格
    private TextView visitCountTextView;//浏览次数
    private TextView descTextView;//描述

    private TextView updateTimeTextView;//更新时间

    private InnerListView recommendGoodsListView;
    private RecommendGoodsListAdapter recommendAdapter;

    private View scrollView;
    /**
     * One dot per image. setData creates them only when there are at least two images, and
     * onPageSelected recolours them.
     */
    private ImageView[] dot_imageViews;
    private ImageView dot_imageView;
    private ViewGroup group;
    private GoodsCommentListAdapter adapter;

    private Intent it;
    /**
     * Working copy of the try-on order. onCreate takes it from GApp or creates an empty one, so it
     * is non-null after onCreate. onClick writes it back to GApp after each toggle.
     */
    private MyOrderInfo info;
    private TextView tv_other_goods;
    private TextView tv_menu_check;
    private TextView tv_advice;
    /**
     * Running sum of savings (price minus discounted price) over the basket. setMorePrice and
     * setLessPrice keep it in step with total, and onClick stores it into info.pay_free.
     */
    private float free;
    private TextView priveTv;
    /**
     * Running sum of what the basket costs, using the discounted price when there is one; onClick
     * stores it into info.pay_total.
     */
    private float total;
    private TextView tv_menu_price;
    private TextView countTv;
    /**
     * Number of items in the basket. onClick changes it before calling setMorePrice or
     * setLessPrice, which read it to choose between the summary text and the empty-basket prompt.
     */
    private int count = 0;
    private boolean change = false;
    private RelativeLayout.LayoutParams imgLp;
    private String shareStr = "";
    /**
     * Product id from the intent extra "id". A value of 0 or less makes onCreate finish without
     * building the screen.
     */
    private long goodsId = 0;
    /**
     * getCommentListData sends lastId and pageIndex together with PAGE_SIZE as the paging cursor
     * of the comment request.
     */
    private long lastId = 0;
    private int pageIndex = 1;
    private GoodsCommentInfo replyCommentInfo = null;

    /**
     * 接受返回值的请求码
     */
    private static final int OPEN_RECOMMEND = 2;
    private final int PAGE_SIZE = 12;
    /**
     * Tag of the share-verify request sent by httpShare. Its value differs from the other request
     * tags, so onSuccessful can tell the responses apart.
     */
    private static final int REQUEST_VERIFY_SHARE_URL = 46;
    /**
     * 用户在预览中查看该商品
     */
    private boolean isPreviewMode = false;
    private boolean isChanged = false;

    /**
     * 请求获取商品详情
     */
    private static final int REQUEST_GET_GOODS_DETAIL = 1;
    /**
     * 请求添加到心愿单
     */
    private static final int REQUEST_ADD_FAVORITE = 2;
    /**
     * 请求从心愿单移除
     */
    private static final int REQUEST_DEL_FAVORITE = 3;
    /**
     * 请求获取评论列表
     */
    private static final int REQUEST_GET_COMMENT_LIST = 4;
    /**
     * 请求添加评论
     */
    private static final int REQUEST_ADD_COMMENT = 5;

    /**
     * 请求获取分享链接
     */
    private static final int REQUEST_GET_SHARE_URL = 6;


    /**
     * 当前商品是否已加入试衣篮
     */
    boolean is_add = true;

    /**
     * 结果存储key
     * favorite int
     * comment object
     * favoriteCount int
     */
    public static String RESULT_KEY_FAVORITE = "favorite";
    public static String RESULT_KEY_COMMENT = "comment";
    public static String RESULT_KEY_FAVORITE_COUNT = "favoriteCount";

    /**
     * Request code of the latest launch through startThisActivity. Being static, it is shared by
     * all instances; inside onActivityResult the parameter of the same name hides it.
     */
    public static int resultCode = 0;


    /**
     * 数据模型
     */
    private GoodsDetailInfo goodsDetailInfo = null;

    private static final int LOAD_MORE_VIEW_LOADING = 0;

    private static final int LOAD_MORE_VIEW_NORMAL = 1;

    private static final int LOAD_MORE_VIEW_INVISIBLE = 2;

    private int loadMoreState = LOAD_MORE_VIEW_NORMAL;

    /**
     * Request code that makes onActivityResult reload the product on RESULT_OK. It has the same
     * value as REQUEST_GET_GOODS_DETAIL, but the two are matched in different places: activity
     * results versus network tags.
     */
    private static final int RESULT_PAY = 1;

    /**
     * Guide dialog shown on the first basket tap. It is kept in a field so the dialog's own button
     * listener can dismiss it.
     */
    private Dialog dd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautiful_goods_detail);

        it = getIntent();

        info = GApp.instance().getMyOrder();

        // Without a global order, start an empty one, so later code can write totals into info
        // without null checks.
        if (info == null) {
            info = new MyOrderInfo();
            info.pay_total = 0;
            info.pay_free = 0;
            count = 0;
        } else {
            // Here count comes from selectShops, while initMenu and setData later recompute it
            // from shopIds.
            count = info.selectShops.size();
        }

        goodsId = it.getLongExtra("id", 0);
        // is_add starts true. It is cleared only when the order has an id list, and set again if
        // this product's id is in that list; the long id is cast to int for hasGoodId.
        if (info != null && info.shopIds != null) {
            is_add = false;
            if (info.hasGoodId((int) goodsId)) {
                is_add = true;
            }
        }

        if (goodsId > 0) {
            initView();
            initData();
            if (it.hasExtra("goodsCommentInfo")) {
                goodsCommentInfo = (GoodsCommentInfo) it.getSerializableExtra("goodsCommentInfo");
                type = 2;
            }
            /**
             * 初始化菜单
             */
            initMenu();
        } else {
            // No valid id, so the screen closes at once, before any request is sent.
            finish();
        }

    }

    /**
     * 方法描述：初始化view
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);//返回按钮
        findViewById(R.id.shareBtn).setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.tv_menu_check);
        titleTextView.setText("试衣篮");

        priveTv = (TextView) findViewById(R.id.tv_menu_price);
        countTv = (TextView) findViewById(R.id.tv_menu_count);

        nameTextView = (TextView) findViewById(R.id.nameTextView);

        priceTextView = (TextView) findViewById(R.id.priceTextView);
        discountPriceTextView = (TextView) findViewById(R.id.discountPriceTextView);
        // This view shows the original price when a discount exists (see setData), so it gets a
        // strike-through by OR-ing the flag into the existing paint flags.
        discountPriceTextView.getPaint().setFlags(discountPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//删除线属性

        descTextView = (TextView) findViewById(R.id.descTextView);

        int imgWidth = Global.screenWidth;
        // Keeps a 640:570 aspect ratio at full screen width. Integer division truncates, e.g. a
        // width of 1080 gives 1080*570/640 = 961.
        int imgHeight = imgWidth * 570 / 640;

        imgLp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        vp_pic.setLayoutParams(imgLp);
        // Page changes drive onPageSelected, which recolours the dots.
        vp_pic.setOnPageChangeListener(this);


        updateTimeTextView = (TextView) findViewById(R.id.updateTimeTextView);

        visitCountTextView = (TextView) findViewById(R.id.visitCountTextView);

        group = (ViewGroup) this.findViewById(R.id.dot_viewGroup);

        adapter = new GoodsCommentListAdapter(this, null);

        recommendGoodsListView = (InnerListView) findViewById(R.id.recommendGoodsListView);
        recommendAdapter = new RecommendGoodsListAdapter(this, null);
        recommendGoodsListView.setAdapter(recommendAdapter);
        tv_other_goods = (TextView) findViewById(R.id.tv_other_goods);

        tv_advice = (TextView) findViewById(R.id.tv_advice);

        tv_menu_price = (TextView) findViewById(R.id.tv_menu_price);

        tv_menu_check = (TextView) findViewById(R.id.tv_menu_check);
        tv_menu_check.setOnClickListener(this);

        tv_advice.setOnClickListener(this);
        setSoftInputListener();
        // Shows on the toggle button the basket state chosen in onCreate.
        if (is_add) {
            tv_advice.setSelected(true);
            tv_advice.setText("已选中");
        }
    }

    /**
     * Adds one item's cost to the running sums. When disPrice is 0 the item counts at full price
     * with no saving; otherwise the discounted price goes to total and the difference to free,
     * e.g. price 200 and disPrice 150 add 150 to total and 50 to free. The caller must already
     * have raised count, because the count check decides which text stays on screen.
     */
    private void setMorePrice(float price, float disPrice) {
        if (disPrice == 0) {
            total += price;
            free += 0;
        } else {
            total += disPrice;
            free += price - disPrice;
        }
        // The float sums are printed with Java's default float formatting, e.g. 150.0.
        priveTv.setText("共￥" + total + "(省￥" + free + ")");
        tv_advice.setSelected(true);
        // A count of 0 or less replaces the summary with the empty-basket prompt and hides the
        // count badge and the bottom bar.
        if (count <= 0) {
            priveTv.setText("快去挑选美衣吧");
            countTv.setVisibility(View.GONE);
            findViewById(R.id.view_bottom).setVisibility(View.GONE);
        } else {
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(count + "");
            findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses setMorePrice for one item, using the same full-price versus discount rule: price
     * 200 and disPrice 150 remove 150 from total and 50 from free. The caller must already have
     * lowered count.
     */
    private void setLessPrice(float price, float disPrice) {
        if (disPrice == 0) {
            total -= price;
            free -= 0;
        } else {
            total -= disPrice;
            free -= price - disPrice;
        }
        priveTv.setText("共￥" + total + "(省￥" + free + ")");
        // The sums are clamped at 0 only after the text was set, so the clamp affects later
        // additions and what onClick saves into info, not the text shown here.
        if (free <= 0) {
            free = 0;
        }
        if (total <= 0) {
            total = 0;
        }
        tv_advice.setSelected(false);
        // With an empty basket both sums are reset to 0, so any leftover from float subtraction is
        // not carried into the next addition.
        if (count <= 0) {
            total = 0;
            free = 0;
            priveTv.setText("快去挑选美衣吧");
            countTv.setVisibility(View.GONE);
            findViewById(R.id.view_bottom).setVisibility(View.GONE);
        } else {
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(count + "");
            findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化菜单
     */
    private void initMenu() {

        // Rebuilds the bottom bar from info. With a non-empty shopIds list it takes total and
        // savings from pay_total and pay_free, and count from the list size; otherwise it zeroes
        // the sums and shows the empty-basket prompt. onCreate and setData call it after they
        // change info or count.
        if (info != null) {
            if (info.shopIds != null && info.shopIds.size() > 0) {
                total = info.pay_total;
                free = info.pay_free;
                count = info.shopIds.size();
                priveTv.setText("共￥" + total + "(省￥" + free + ")");

                if (count <= 0) {
                    total = 0;
                    free = 0;
                    priveTv.setText("快去挑选美衣吧");
                    countTv.setVisibility(View.GONE);
                    findViewById(R.id.view_bottom).setVisibility(View.GONE);
                } else {
                    countTv.setVisibility(View.VISIBLE);
                    countTv.setText(count + "");
                    findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
                }
            } else {
                total = 0;
                free = 0;
                priveTv.setText("快去挑选美衣吧");
                findViewById(R.id.view_bottom).setVisibility(View.GONE);
                countTv.setVisibility(View.GONE);
            }
        } else {
            priveTv.setText("快去挑选美衣吧");
            countTv.setVisibility(View.GONE);
            findViewById(R.id.view_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * The bar is filled from info before the two requests go out; their answers arrive later in
     * onSuccessful.
     */
    private void initData() {
        /**
         * 初始化菜单
         */
        initMenu();
        getGoodsData();
        getCommentListData();
    }


    /**
     * Called with the parsed detail from onSuccessful; null is ignored. It replaces
     * goodsDetailInfo, rebuilds every page and dot, then re-reads the global order. Because it
     * rebuilds everything, a second call, such as the reload in onActivityResult, does not
     * duplicate images.
     */
    private void setData(GoodsDetailInfo m) {

        if (m != null) {
            goodsDetailInfo = m;
            nameTextView.setText(goodsDetailInfo.goodName);
            // With a discount string, the main price view shows the discounted price and the
            // struck-through view shows the original. Without one, the struck-through view is
            // hidden.
            if (!StringUtil.isEmptyString(goodsDetailInfo.discountPriceStr)) {
                discountPriceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(goodsDetailInfo.discountPriceStr);
                discountPriceTextView.setText(goodsDetailInfo.priceStr);
            } else {
                discountPriceTextView.setVisibility(View.GONE);
                priceTextView.setText(goodsDetailInfo.priceStr);
            }
            if (StringUtil.isEmptyString(goodsDetailInfo.desc)) {
                descTextView.setText("暂无描述");
            } else {
                descTextView.setText(goodsDetailInfo.desc);
            }

            // Both lists are cleared first, so a repeated call starts from no pages.
            listViews.clear();
            innerListViews.clear();
            if (goodsDetailInfo.imgIds != null) {
                for (String imgId : goodsDetailInfo.imgIds) {

                    ProgressImageView imageView = new ProgressImageView(this);
                    imageView.setBackgroundColor(getResources().getColor(R.color.color_f7f1ec));
                    imageView.setProgressColor(getResources().getColor(R.color.color_d2ccc5));
                    // The scale type follows the load state. While loading or after a failure, the
                    // placeholder drawable is centred without cropping; a loaded photo fills the
                    // page with CENTER_CROP.
                    SimpleImageLoadingListener lis = new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    };
                    // In preview mode, an existing local path is shown as a file URI and anything
                    // else as a server image. These images are not added to innerListViews.
                    if (isPreviewMode) {
                        if (new File(imgId).exists()) {
                            // The image view is also passed as the progress-listener argument of
                            // displayImage.
                            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgId), imageView,
                                    getDisplayImageOptions(), lis, imageView);
                        } else
                            ImageLoader.getInstance().displayImage(WTHttpManager.getBigImgUrl(imgId), imageView,
                                    getDisplayImageOptions(), lis, imageView);
                    } else {
                        innerListViews.add(
                                WTHttpManager.getBigImgUrl(imgId));

                        ImageLoader.getInstance().displayImage(
                                WTHttpManager.getBigImgUrl(imgId), imageView,
                                getDisplayImageOptions(), lis, imageView);
                    }

                    listViews.add(imageView);
                }
            }
            // A new adapter is set on every call, so the pager always reflects the lists just
            // rebuilt.
            vp_pic.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return listViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object obj) {
                    return view == obj;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    // The pages are the same ImageView instances each time, so a page must be
                    // removed from the container before instantiateItem adds it again.
                    container.removeView(listViews.get(position));

                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    // The click listener is bound again each time a page is instantiated. It opens
                    // BigPhotoActivity at the tapped position within innerListViews.
                    listViews.get(position).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BigPhotoActivity.startBigPhotoActivity(
                                    getBaseContext(), innerListViews, position);
                        }
                    });
                    container.addView(listViews.get(position));
                    return listViews.get(position);
                }
            });

            // The other-goods heading is shown only when the recommendation list is non-empty; the
            // adapter still receives the list, which may be null.
            if (goodsDetailInfo != null &&
                    goodsDetailInfo.recommenc_products_list != null && goodsDetailInfo.recommenc_products_list.size() != 0) {
                tv_other_goods.setVisibility(View.VISIBLE);
            } else {
                tv_other_goods.setVisibility(View.GONE);
            }
            recommendAdapter.refreshList(goodsDetailInfo.recommenc_products_list);
            if (isPreviewMode) {
                setLoadMoreViewState(LOAD_MORE_VIEW_INVISIBLE);
            }

            updateTimeTextView.setText(goodsDetailInfo.updateTimeStr);

            visitCountTextView.setText(goodsDetailInfo.visitCount + "次浏览");

            int couponsCount = 0;

            if (couponsCount != 0) {
                goodsDetailInfo.shopBaseInfo.hasCoupons = 1;
            }

            group.removeAllViews();
            // The array is sized for every image, but dots are created only for two or more
            // images. With zero or one image the group stays empty and the array entries stay
            // null.
            dot_imageViews = new ImageView[listViews.size()];

            if (listViews.size() > 1)
                for (int i = 0; i < listViews.size(); i++) {
                    dot_imageView = new ImageView(this);
                    // Each dot is 60x60 px with 60 px of padding on each side.
                    dot_imageView.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
                    dot_imageView.setPadding(60, 0, 60, 0);
                    dot_imageViews[i] = dot_imageView;
                    if (i == 0) {
                        //默认选中
                        dot_imageViews[i].setBackgroundResource(R.drawable.dark_dot);
                    } else {
                        dot_imageViews[i].setBackgroundResource(R.drawable.white_dot);
                    }
                    group.addView(dot_imageViews[i]);
                }


            // Re-reads the global order, which may differ from the one read in onCreate. It marks
            // this product as ordered if its id is in shopIds, then refreshes count and the bar.
            MyOrderInfo mm = GApp.instance().getMyOrder();

            if (mm != null && goodsDetailInfo != null && mm.shopIds != null) {
                info = mm;
                for (int i = 0; i < info.shopIds.size(); i++) {
                    if (goodsDetailInfo.goodsId == info.shopIds.get(i).longValue()) {
                        goodsDetailInfo.isorder = 1;
                    }
                }

                count = info.shopIds.size();

                initMenu();
            }

        }
    }

    /**
     * Runs on every layout of the scroll view. A gap of more than a third of the screen between
     * the screen height and the view's height counts as the soft keyboard being shown, e.g. on a
     * 1920 px screen, a view shorter than 1280 px.
     */
    private void setSoftInputListener() {
        final View mRoot = findViewById(R.id.scrollView);
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Global.screenHeight - mRoot.getHeight() > Global.screenHeight / 3) {
                            //键盘显示
                        }
                    }
                });
    }


    private void getGoodsData() {
        GApp.instance().getWtHttpManager().getBeautifulGoodsDetail(this, goodsId, REQUEST_GET_GOODS_DETAIL);
    }

    private void getCommentListData() {
        // Sends the product id with the paging cursor lastId and pageIndex and with PAGE_SIZE
        // (12). The answer comes back with tag REQUEST_GET_COMMENT_LIST.
        GApp.instance().getWtHttpManager().getGoodsCommentList(this, goodsId, lastId, pageIndex, PAGE_SIZE, REQUEST_GET_COMMENT_LIST);
    }

    /**
     * 请求获取分享链接
     */
    private void getShareUrl() {
        // Asks for a share link of kind "product", with the id as a string. The answer opens the
        // share sheet in onSuccessful, which also dismisses the progress dialog shown by the share
        // button.
        GApp.instance().getWtHttpManager().getShareUrl(this, "product", "" + goodsId, REQUEST_GET_SHARE_URL);
    }

    private void addFavorite() {
        // Does nothing until the detail has loaded, because the request needs
        // goodsDetailInfo.goodsId.
        if (goodsDetailInfo != null) {
            GApp.instance().getWtHttpManager().addFavorite(this, goodsDetailInfo.goodsId, 1, REQUEST_ADD_FAVORITE);
        }
    }

    private void delFavorite() {
        // Guarded the same way as addFavorite, since it also needs goodsDetailInfo.goodsId.
        if (goodsDetailInfo != null) {
            GApp.instance().getWtHttpManager().delFavorite(this, goodsDetailInfo.goodsId, 1, REQUEST_DEL_FAVORITE);
        }
    }

    private void setLoadMoreViewState(int mLoadMoreState) {
        switch (mLoadMoreState) {
            case LOAD_MORE_VIEW_LOADING:
                break;
            case LOAD_MORE_VIEW_NORMAL:
                break;
            case LOAD_MORE_VIEW_INVISIBLE:
                break;
        }
    }

    // 加载指示图片
    private DisplayImageOptions getDisplayImageOptions() {
        // Builds a new option set on each call. The same drawable stands in while loading, for an
        // empty URI and on failure. Images are cached in memory and on disk, rotated per EXIF
        // data, decoded as RGB_565 (2 bytes per pixel, no alpha) and faded in over 200 ms.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no_big)
                .showImageForEmptyUri(R.drawable.pictures_no_big).showImageOnFail(R.drawable.pictures_no_big)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200)).build();
    }

    /**
     * Handles the basket toggle, back, share and basket-check buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_advice:

                // The toggle does nothing until the detail has loaded, because it needs the prices
                // and the id from goodsDetailInfo.
                if (goodsDetailInfo != null) {

                    // The guide dialog appears only while the preference is 0, and the preference
                    // is set to 1 right away, so later taps skip it. On the first tap the dialog
                    // is shown and the basket is still changed.
                    int index = UserPrefManager.getPrefInt("pref.first.try", 0);
                    if (index == 0) {
                        dd = OptionDialog.showSimpleNewDialog(this, "选择您喜欢的服饰，在下订单的时候统一告诉我们您的尺码。我们会有专业人员上门为您试衣", null, "确定", "",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dd.dismiss();
                                    }
                                }, null);
                        UserPrefManager.setPrefInt("pref.first.try", 1);

                    }
                    if (!is_add) {

                        // Basket cap: with five or more items the add is refused. The break leaves
                        // the whole switch, so nothing is written to info or GApp.
                        if (count >= 5) {
                            ToastUtil.showShort("您的试衣篮已满，请先下单！");
                            break;
                        } else {
                            MobclickAgent.onEvent(this, "houseproductdetail_1");
                            tv_advice.setText("已选中");
                            is_add = true;
                            // count is raised before setMorePrice so that its empty-basket check
                            // sees the new size. The order also receives the product and is put on
                            // this activity's intent as "ord".
                            count += 1;
                            goodsDetailInfo.isorder = 1;
                            info.addToOrder(goodsDetailInfo);
                            getIntent().putExtra("ord", info);
                            setMorePrice(goodsDetailInfo.price, goodsDetailInfo.getDiscountPrice());
                        }

                    } else {
                        tv_advice.setText("我要试");
                        is_add = false;

                        // Lowered before setLessPrice for the same reason. For example, removing
                        // the only item takes count from 1 to 0, and setLessPrice then zeroes the
                        // sums and shows the empty-basket prompt.
                        count -= 1;

                        goodsDetailInfo.isorder = 0;

                        info.removeFromOrder(goodsDetailInfo);

                        setLessPrice(goodsDetailInfo.price, goodsDetailInfo.getDiscountPrice());
                        MobclickAgent.onEvent(this, "houseproductdetail_2");
                    }
                    // The updated sums are saved on the order, and the order is stored back in
                    // GApp, so later reads of GApp's order see them.
                    info.pay_total = total;
                    info.pay_free = free;

                    // Result code 0 equals Activity.RESULT_CANCELED.
                    setResult(0);
                    GApp.instance().setMyOrder(info);
                }


                break;
            case R.id.backBtn:
                onBackPressed();

                break;
            case R.id.shareBtn:
                // dismissDialog in onSuccessful or onNetError closes this dialog when the
                // share-link request returns.
                showProgressDialog("请稍候..");
                MobclickAgent.onEvent(this, "houseproductdetail_4");
                getShareUrl();
                break;
            case R.id.tv_menu_check:
                // Opens the order screen only when the basket is non-empty. It first copies the
                // current sums into info, then closes this screen.
                if (count > 0) {
                    info.pay_free = free;
                    info.pay_total = total;
                    MobclickAgent.onEvent(this, "houseproductdetail_3");
                    MyOrderActivity.startActivity(this, 24);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int methodId, int tag) {
        // Every response, whatever its tag, closes the progress dialog first; failed results are
        // then ignored.
        dismissDialog();
        if (resultData != null && resultData.isSuccess()) {
            switch (tag) {
                case REQUEST_GET_GOODS_DETAIL:

                    GoodsDetailParser p = (GoodsDetailParser) resultData.inflater();
                    if (p != null) {
                        // A deleted product is not shown, and the dialog's button closes the
                        // screen.
                        if (p.goodsInfo.isDelete == 1) {
                            OptionDialog.showOneButtonDialog(this, "提示", "该商品已被删除!"
                                    , "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            setData(p.goodsInfo);
                        }
                    }
                    break;
                case REQUEST_GET_SHARE_URL:
                    final ShareUrlParser shareUrlP = (ShareUrlParser) resultData.inflater();
                    final String title = shareUrlP.shareTitle;
                    final String content = shareUrlP.shareContent;
                    final String url = shareUrlP.shareUrl;
                    // Without a URL, no share sheet is opened.
                    if (!StringUtil.isEmptyString(url)) {
                        OptionDialog.showShareView(this, title, content, url, new SocializeListeners.SnsPostListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,
                                                   SocializeEntity entity) {
                                LogUtil.show("成功");
                                // Each platform sets the label used in the score tip, and every
                                // platform except Sina also sends a verify request with its own
                                // type code. Sina sets only the label, so no tip follows a Sina
                                // share.
                                if (platform == SHARE_MEDIA.SINA) {
                                    shareStr = "新浪微博";
                                } else if (platform == SHARE_MEDIA.QZONE) {
                                    int type = 2;
                                    shareStr = "qq空间";
                                    httpShare("prod_share", type);
                                } else if (platform == SHARE_MEDIA.WEIXIN) {
                                    int type = 3;
                                    shareStr = "微信好友";
                                    httpShare("prod_share", type);
                                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    int type = 4;
                                    shareStr = "微信朋友圈";
                                    httpShare("prod_share", type);
                                } else if (platform == SHARE_MEDIA.QQ) {
                                    int type = 6;
                                    shareStr = "QQ";
                                    httpShare("prod_share", type);
                                }

                            }
                        });
                    }
                    break;
                case REQUEST_VERIFY_SHARE_URL:
                    if (resultData != null && resultData.isSuccess()) {
                        try {
                            // The score is read from the "data" object of the raw response, and a
                            // missing object counts as 0. Only a positive score shows the tip,
                            // e.g. a score of 5 shows the platform label followed by +5.
                            JSONObject data = new JSONObject(resultData.getDataStr()).optJSONObject("data");
                            int score = data == null ? 0 : data.optInt("score");

                            if (score > 0) {
                                showTip("成功分享至" + shareStr + "\n +" + score + "分");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNetError(int statusCode, String responseStr,
                           int methodId, int tag) {
        // Closes the progress dialog. A failed detail load gives no message; every other tag shows
        // a network-error toast.
        dismissDialog();
        switch (tag) {
            case REQUEST_GET_GOODS_DETAIL:
                break;
            default:
                ToastUtil.showShort("网络错误，请稍候再试");
                break;
        }

    }


    /**
     * Sends the verification only for a logged-in user. The user id goes as a string with the
     * share kind and the platform code, and the answer arrives in onSuccessful with tag
     * REQUEST_VERIFY_SHARE_URL.
     */
    public void httpShare(String typeStr, int type) {
        if (GApp.instance().isLogin()) {
            showProgressDialog("请稍候...");
            String uid = String.valueOf(GApp.instance().getUid());
            GApp.instance().getWtHttpManager().setShareVerify(this, uid, typeStr, type,
                    REQUEST_VERIFY_SHARE_URL);
        }
    }

    /**
     * Builds a bottom dialog around the tip layout and shows it only when isActive() returns true.
     */
    private void showTip(String tip) {
        View vs = LayoutInflater.from(this).inflate(R.layout.view_share_tip, null);
        TextView tv = (TextView) vs.findViewById(R.id.tv_tip);
        tv.setText(tip);
        BottomDialog bott = new BottomDialog(this);
        bott.addContentView(vs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isActive()) {
            bott.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Every back press returns result code 0 to the caller, whatever changed in the basket.
        setResult(0);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_PAY) {
                showProgressDialog("更新数据中,请稍候..");
                getGoodsData();
            } else if (requestCode == REQUEST_ADD_FAVORITE) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 44) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        // Without RESULT_OK from request 2, the global order is re-read as setData does, this
        // product's ordered flag and count are refreshed, and the bar is rebuilt.
        if (requestCode == OPEN_RECOMMEND) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                MyOrderInfo mm = GApp.instance().getMyOrder();

                if (mm != null && goodsDetailInfo != null && mm.shopIds != null) {
                    info = mm;
                    for (int i = 0; i < info.shopIds.size(); i++) {
                        if (goodsDetailInfo.goodsId == info.shopIds.get(i).longValue()) {
                            goodsDetailInfo.isorder = 1;
                        }
                    }

                    count = info.shopIds.size();

                    initMenu();
                    setResult(0);
                }

            }
        }
    }

    /**
     * Puts the id into the "id" extra, which onCreate requires to be positive, records reqCode in
     * the static resultCode, and launches the screen for a result under that code.
     */
    public static void startThisActivity(Activity activity, long goodsId, int reqCode) {
        Intent intent = new Intent(activity, BeautifulGoodsDetailActivity.class);
        intent.putExtra("id", goodsId);
        BeautifulGoodsDetailActivity.resultCode = reqCode;
        activity.startActivityForResult(intent, reqCode);
    }

    private int type = 0;
    private GoodsCommentInfo goodsCommentInfo;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Darkens the selected dot and whitens the rest, e.g. with three dots and position 1, dot
        // 1 is dark and dots 0 and 2 are white.
        for (int i = 0; i < dot_imageViews.length; i++) {
            dot_imageViews[position].setBackgroundResource(R.drawable.dark_dot);
            if (position != i) {
                dot_imageViews[i].setBackgroundResource(R.drawable.white_dot);
            }
        }
    }
}
