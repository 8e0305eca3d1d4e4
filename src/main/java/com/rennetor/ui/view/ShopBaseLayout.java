/*
 * Shows a shop header card inside a FrameLayout, filled from a ShopBaseInfo by setShopBaseInfo.
 * That card holds the logo, name, discount line, coupon and home badges and a follow button.
 * showCouponView, showFavoriteBtn and setPreviewMode only set flags that setShopBaseInfo reads, so
 * they must be called before it. A follow tap sends an add or delete request with this view as the
 * UICallBack and swaps the button for a progress view. onSuccessful or onNetError then restores
 * the button; on success they also flip info.favorite and restyle the button, so the next tap
 * sends the opposite request.
 */
package com.rennetor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopBaseLayout extends FrameLayout implements UICallBack {

    private Context context;
    private ImageView headImageView;
    private TextView nameTextView;
    private TextView disTextView;
    /**
     * Never null once setShopBaseInfo has run; the click listeners and the network callbacks all
     * read it, and onSuccessful writes its favorite field.
     */
    private ShopBaseInfo info;
    private TextView shopCouponTv;
    private TextView shopHomeTv;
    private TextView favoriteBtn;
    private View progressBar;

    /**
     * Passed as the token of each favorite request and echoed back to onSuccessful, which switches
     * on it to tell the two requests apart.
     */
    private static final int REQUEST_ADD_FAVORITE = 1;
    private static final int REQUEST_DEL_FAVORITE = 2;

    public static interface FinishCallback {
        public void onFinish();
    }

    private FinishCallback finishCallback;

    /**
     * Coupon badge defaults to shown, favorite button to hidden; showFavoriteBtn flips both.
     */
    private boolean isShowCouponView = true;
    private boolean isShowFavoriteBtn = false;
    private boolean isPreviewMode = false;
    /**
     * True from showProgressView until either network callback, so taps made while a request is
     * pending are ignored.
     */
    private boolean isHandleringFavorite = false;

    public ShopBaseLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ShopBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent so the XML root's own layout params are ignored; addView
        // then gives it FrameLayout defaults.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_base_shop, null);
        addView(view);
        headImageView = (ImageView) view.findViewById(R.id.headImageView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        disTextView = (TextView) view.findViewById(R.id.disTextView);
        shopCouponTv = (TextView) view.findViewById(R.id.shopCouponTv);
        shopHomeTv = (TextView) view.findViewById(R.id.shopHomeTv);
        favoriteBtn = (TextView) view.findViewById(R.id.favoriteBtn);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Casts context to Activity, so this view must be created with an Activity context for the tap
     * to work.
     */
    private OnClickListener enterShopListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Shop ids of 0 or below, including the placeholder info made for null input, make the
          // tap do nothing.
          if (info.shopId > 0) {
            if(isPreviewMode) {
                ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
            } else {

                //关闭当前页面
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
                //进入店铺页面
                if (GoodsDetailActivity.resultCode == Activity.RESULT_OK) {
                    ShopDetailActivity.startThisActivity(getContext(), info.shopId);
                }
             }
          }
        }
    };

    public void setShopBaseInfo(ShopBaseInfo shopInfo) {
        this.info = shopInfo;
        // Null input is replaced by an empty ShopBaseInfo, so every later field read works on
        // defaults.
        if (this.info == null) {
            this.info = new ShopBaseInfo();
        }
        if (this.info.shopId == 0) {
            headImageView.setImageResource(R.drawable.icon_unknown_shop);
        } else {
            // The same placeholder drawable is passed for all three option arguments of the
            // circular display options.
            ImageLoader.getInstance().displayImage(this.info.getShopLogoUrl(), headImageView,
                    GApp.instance().getCircleDisplayImageOptions(R.drawable.public_shophead, R.drawable.public_shophead, R.drawable.public_shophead));
        }
        headImageView.setOnClickListener(enterShopListener);

        nameTextView.setText(info.shopName);
        if (info != null) {
            // Each title is followed by a space, so two entries "A" and "B" give "A B ". The
            // fallback branch changes only the text, never visibility.
            if (info.discountStrList != null && info.discountStrList.size() > 0) {
                String discountStr = "";
                for (ShopBaseInfo.DiscountStrObj discountStrObj : info.discountStrList){
                    discountStr += ShopBaseInfo.parserDiscountTitle(discountStrObj.title, discountStrObj.type);
                    discountStr += " ";
                }
                disTextView.setVisibility(VISIBLE);
                disTextView.setText(discountStr);
            }else{
                disTextView.setText("暂无折扣");
            }
        }

        // Badge needs both the flag and hasCoupons == 1; any other value hides it.
        if (isShowCouponView && info.hasCoupons == 1) {
            shopCouponTv.setVisibility(VISIBLE);
        } else {
            shopCouponTv.setVisibility(GONE);
        }
        if (info.is_shiyi == 1) {
            shopHomeTv.setVisibility(VISIBLE);
        } else {
            shopHomeTv.setVisibility(GONE);
        }
        // Attaches a new listener on each call, replacing the previous one, so it always reads the
        // current info.
        if (isShowFavoriteBtn && info.shopId > 0) {
            favoriteBtn.setVisibility(VISIBLE);
            setFavoriteBtn(info.favorite == 1);
            favoriteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isHandleringFavorite) {
                        if (isPreviewMode) {
                            ToastUtil.showShort("当前是预览模式,发布后才能进行此操作哦~");
                        } else {
                            // Chooses the request from the stored favorite state: 1 sends a
                            // delete, anything else sends an add.
                            if (info.favorite == 1) {
                                delFavorite();
                            } else {
                                addFavorite();
                            }
                            // Runs after the request is issued, hiding the button until a callback
                            // calls hideProgressView.
                            showProgressView();
                        }
                    }
                }
            });
        } else {
            favoriteBtn.setVisibility(GONE);
        }
    }

    public void setPreviewMode(boolean isPreviewMode) {
        this.isPreviewMode = isPreviewMode;
    }

    /**
     * Two fixed looks: gray border for followed, green border for not followed.
     */
    private void setFavoriteBtn(boolean isFavorite) {
        if (isFavorite) {
            favoriteBtn.setText("已关注");
            favoriteBtn.setTextColor(getContext().getResources().getColor(R.color.color_d2ccc5));
            favoriteBtn.setBackgroundResource(R.drawable.shape_gray_border_bg);

        } else {
            favoriteBtn.setText("+关注");
            favoriteBtn.setTextColor(getContext().getResources().getColor(R.color.color_main));
            favoriteBtn.setBackgroundResource(R.drawable.shape_green_border_bg);
        }

    }

    public void showCouponView() {
        isShowCouponView = true;
    }

    /**
     * Also turns the coupon badge off; calling showCouponView afterwards turns coupons back on but
     * leaves the button enabled.
     */
    public void showFavoriteBtn() {
        isShowCouponView = false;
        isShowFavoriteBtn = true;
    }

    private void addFavorite() {
        if (info != null) {
            // Sends the shop id, the fixed value 2 and the add token; the result arrives in
            // onSuccessful or onNetError.
            GApp.instance().getWtHttpManager().addFavorite(this, info.shopId, 2, REQUEST_ADD_FAVORITE);
        }
    }

    private void delFavorite() {
        if (info != null) {
            GApp.instance().getWtHttpManager().delFavorite(this, info.shopId, 2, REQUEST_DEL_FAVORITE);
        }
    }

    private void showProgressView() {
        isHandleringFavorite = true;
        progressBar.setVisibility(VISIBLE);
        favoriteBtn.setVisibility(GONE);
    }

    /**
     * Does not clear isHandleringFavorite; both callbacks clear it themselves before calling this.
     */
    private void hideProgressView() {
        progressBar.setVisibility(GONE);
        favoriteBtn.setVisibility(VISIBLE);
    }


    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        isHandleringFavorite = false;
        hideProgressView();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("关注成功");
                    info.favorite = 1;
                    setFavoriteBtn(true);
                    break;

                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("已取消关注");
                    info.favorite = 0;
                    setFavoriteBtn(false);
                    break;
            }
        } else {
            switch (token) {
                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("关注失败");
                    break;

                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("取消关注失败");
                    break;
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        ToastUtil.showShort("操作失败，请重试!");
        isHandleringFavorite = false;
        hideProgressView();
    }
}
