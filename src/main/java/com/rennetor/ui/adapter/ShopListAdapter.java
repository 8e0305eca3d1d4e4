/*
 * Adapter that fills a list of shops. Each row shows the shop name (highlighted against a search
 * keyword, or shortened), coupon and home flags, the address, a follow toggle, up to two goods
 * tiles with prices and thumbnails, and a round logo. Rows reuse a TempItem holder kept as the
 * view tag. A follow click sends an add or delete favorite request with this adapter as the
 * callback. setPosition and handlerItem hold the pending row until onSuccessful or onNetError
 * clears them, updates the shop's favorite state and redraws the list.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.ui.view.indexlistview.CharacterParser;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 商家列表adapter
 * 
 */
public class ShopListAdapter extends BaseAdapter implements UICallBack {
    private static final long RECENT_TIME = 3 * 24 * 3600 * 1000;
    /**
     * Passed as the request token and matched in the callbacks' switch statements to tell an add
     * response from a delete response.
     */
    private static final int REQUEST_ADD_FAVORITE = 1;
    private static final int REQUEST_DEL_FAVORITE = 2;
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<ShopBaseInfo> list = null;
    /**
     * Adapter position of the row whose favorite request is pending, or -1 when none is pending.
     * Only one position is kept, so further clicks are ignored until the pending response
     * arrives.
     */
    private int setPosition = -1;
    private String keyword;
    private String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    private boolean isShowTitle = false;
    private int isShowRecentTitlePos = -1;
    private int isShowPassTitlePos = -1;
    private TempItem handlerItem = null;
    private int picWidth;
    /**
     * Told only when a shop is being followed, not unfollowed, and receives the adjusted window y
     * of the clicked button.
     */
    FavoriteListener favoriteListener;

    public interface FavoriteListener {
        public void Favorited(int nTexViewY);
    }

    /**
     * View holder cached as the row's tag, so lookups run once per inflated row; the two
     * goodsViews slots cap each row at two goods tiles.
     */
    public class TempItem {
        public View shohpView;
        public TextView shopNameTv;
        public TextView shopCouponTv;
        public TextView shopDesc;
        public TextView shopFavoriteTv;
        public TextView shopAddTv;
        public ImageView headIv;
        public TextView shiyiTv;
        public TextView starCountTextView;
        private View favoriteProgressBar;
        public View goodsParentLayout;
        public View[] goodsViews = new View[2];
        public TextView goodNameTv;
    }

    public ShopListAdapter(Context context, ArrayList<ShopBaseInfo> list) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // Half the screen width after one 5dp gap between the two tiles; for example a 1080px
        // screen with 5dp = 15px gives (1080 - 15) / 2 = 532 by integer division.
        picWidth = (Global.screenWidth - DensityUtil.dip2px(5) * (2 - 1)) / 2;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public ShopBaseInfo getItem(int position) {
        // Out-of-range positions and a null list return null rather than throwing.
        return list != null && position >= 0 && list.size() > position ? list
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows shift.
        return position;
    }

    public void setFavoritedListener(FavoriteListener listener) {
        favoriteListener = listener;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        TempItem item = null;
        // A recycled row already carries its holder; otherwise the layout is inflated and every
        // child is looked up once.
        if (convertView != null && convertView.getTag() != null) {
            item = (TempItem) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_shop, null);
            item = new TempItem();
            item.shohpView = convertView.findViewById(R.id.view_shop);
            item.shopNameTv = (TextView) convertView
                    .findViewById(R.id.item_shop_name);
            item.shopCouponTv = (TextView) convertView
                    .findViewById(R.id.shopCouponTv);
            item.shopAddTv = (TextView) convertView
                    .findViewById(R.id.item_shop_addr);
            item.shopDesc = (TextView) convertView
                    .findViewById(R.id.item_shop_desc);
            item.headIv = (ImageView) convertView.findViewById(R.id.item_head_iv);
            item.shiyiTv = (TextView) convertView.findViewById(R.id.shopHomeTv);
            item.shopFavoriteTv = (TextView) convertView
                    .findViewById(R.id.item_shop_favorite);
            item.favoriteProgressBar = convertView.findViewById(R.id.favoriteProgressBar);
            item.goodsParentLayout = convertView
                    .findViewById(R.id.goodsParentLayout);
            item.goodsViews[0] = convertView.findViewById(R.id.goodsLayout1);
            item.goodsViews[1] = convertView.findViewById(R.id.goodsLayout2);

            item.goodNameTv = (TextView) convertView
                    .findViewById(R.id.item_shop_good_title);

            // One LayoutParams object is shared by both goods images, giving each the height
            // picWidth and the full width of its tile.
            RelativeLayout.LayoutParams picLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, picWidth);
            for (int i = 0; i < item.goodsViews.length; i++) {
                View piView = item.goodsViews[i]
                        .findViewById(R.id.imageView);
                piView.setLayoutParams(picLp);
            }
            convertView.setTag(item);

        }
        // Reads the list directly, not through getItem, so pos must lie inside the list.
        final ShopBaseInfo shopInfo = list.get(pos);
        /** SHOP NAME **/
        String shopName = shopInfo.shopName;
        // With a keyword, the full name is shown with highlights and is never shortened; without
        // one, it is truncated below.
        if (!StringUtil.isEmptyString(keyword)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    shopName);

            // 设置查询关键字高亮显示 开始
            CharacterParser characterParser = CharacterParser.getInstance();
            // Spelled form of the whole name, used for the prefix match further down.
            String pinyin = characterParser.getSelling(shopName);
            // 简单的字符串匹配
            int index = shopName.toLowerCase().indexOf(keyword.toLowerCase());
            if (index != -1) {
                int endIndex = index + keyword.length();
                if (endIndex <= shopName.length()) {
                    builder.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.color_333333)), index,
                            endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // 拼音匹配
            if (pinyin.startsWith(keyword)) {
                // Grows a prefix one character at a time until its spelled form is at least as
                // long as the keyword, then highlights that prefix from index 0. This match is
                // case-sensitive, and the loop never passes the name's length, so at most the
                // whole name is highlighted.
                int endIndex = 1;
                while (endIndex < shopName.length()
                        && characterParser.getSelling(shopName.substring(0, endIndex)).length() < keyword.length())
                    endIndex++;
                if (endIndex <= shopName.length()) {
                    builder.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.color_333333)), 0, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // 设置查询关键字高亮显示 结束
            item.shopNameTv.setText(builder);
        } else {
            // Names of 17 or more characters keep their first 16 and get "..." appended; a
            // 20-character name shows 16 characters plus the dots, while a 16-character name is
            // unchanged.
            String shnameString = shopInfo.shopName;
            if (shnameString.length() >= 17) {
                shnameString = shnameString.substring(0, 16) + "...";
            }
            item.shopNameTv.setText(shnameString);
        }
        /** 优惠券 **/
        item.shopCouponTv.setVisibility(shopInfo.hasCoupons == 1 ? View.VISIBLE
                : View.GONE);
        /** 地址 */
        item.shopAddTv.setText(shopInfo.address);
        // The home label appears only when is_shiyi is exactly 1.
        item.shiyiTv
                .setVisibility(shopInfo.is_shiyi == 1 ? View.VISIBLE : View.GONE);
        /** 关注控件 */
        if (setPosition == pos) {
            // The row whose request is pending shows the spinner; its button is hidden, so it
            // takes no clicks until the response redraws the row.
            item.shopFavoriteTv.setVisibility(View.GONE);
            item.favoriteProgressBar.setVisibility(View.VISIBLE);
        } else {
            // Final copy of the holder so the click listener can reach it.
            final TempItem newItem = item;
            item.favoriteProgressBar.setVisibility(View.GONE);
            item.shopFavoriteTv.setVisibility(View.VISIBLE);
            View.OnClickListener shopFavoriteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one request may be pending; clicks on any row are ignored until a
                    // callback resets setPosition to -1.
                    if (setPosition != -1) {
                        return;
                    }
                    // Recorded before the request is sent so the response can find the row it
                    // belongs to.
                    setPosition = pos;
                    if (v == newItem.shopFavoriteTv) {
                        v.getBottom();
                        int[] location = new int[2];
                        // Window coordinates; index 1 is the button's top edge.
                        v.getLocationInWindow(location);
                        int y = location[1];
                        // A favorite value of 1 means already followed, so the click unfollows;
                        // any other value follows.
                        if (shopInfo.favorite == 1) {

                            MobclickAgent.onEvent(context, "shop_10");// "取消关注"
                            delFavorite(shopInfo.shopId);
                        } else {
                            if (favoriteListener != null){
                                // The y handed to the listener is moved up by the
                                // titleHeight_wallet dimension.
                                y = y - (int) context.getResources().getDimension(R.dimen.titleHeight_wallet);
                                favoriteListener.Favorited(y);
                            }
                            MobclickAgent.onEvent(context, "shop_9");// "关注"
                            addFavorite(shopInfo.shopId);
                        }
                    }

                    // Shows the spinner on this holder and keeps it in handlerItem so
                    // hideProgressView can restore it.
                    showProgressView(newItem);
                }
            };
            // Label, text colour and border reflect the current favorite state and are reset on
            // every bind because rows are recycled.
            if (shopInfo.favorite == 1) {
                item.shopFavoriteTv.setText("已关注");
                item.shopFavoriteTv.setTextColor(context.getResources().getColor(R.color.color_d2ccc5));
                item.shopFavoriteTv.setBackgroundResource(R.drawable.shape_gray_border_bg);
            } else {
                item.shopFavoriteTv.setText("+关注");
                item.shopFavoriteTv.setTextColor(context.getResources().getColor(R.color.color_main));
                item.shopFavoriteTv.setBackgroundResource(R.drawable.shape_green_border_bg);
            }
            // Rebound on every bind because the listener captures this row's pos and shopInfo.
            item.shopFavoriteTv.setOnClickListener(shopFavoriteListener);
        }

        /** 商品 */
        int viewSize = item.goodsViews.length;
        // A shop with no goods hides the whole goods area.
        if (shopInfo.goodsList == null || shopInfo.goodsList.size() <= 0) {
            item.goodsParentLayout.setVisibility(View.GONE);
        } else {
            item.goodsParentLayout.setVisibility(View.VISIBLE);
        // Slot i shows goods i if it exists; otherwise it goes INVISIBLE, keeping its space so a
        // single tile keeps half the width. For example, one goods item shows slot 0 and leaves
        // slot 1 blank.
        for (int i = 0; i < viewSize; i++) {
            View itemView = item.goodsViews[i];
                final ProgressImageView imageView = (ProgressImageView) itemView.findViewById(R.id.imageView);
                imageView.setProgressColor(context.getResources().getColor(R.color.color_d2ccc5));
                TextView goodPrice = (TextView) itemView.findViewById(R.id.item_shop_good_price);
                TextView discountPrice = (TextView) itemView.findViewById(R.id.goodDiscountPrice);
                ImageView stampImageView = (ImageView) itemView.findViewById(R.id.stampImageView);
                TextView gnameTv = (TextView) itemView.findViewById(R.id.item_shop_good_title);

            if (shopInfo.goodsList != null
                    && shopInfo.goodsList.size() > i) {
                    item.goodsViews[i].setVisibility(View.VISIBLE);
                    GoodsBaseInfo goodsInfo = shopInfo.goodsList.get(i);
                    gnameTv.setText("" + goodsInfo.goodName);
                    if (goodsInfo.imgIds != null
                            && goodsInfo.imgIds.length > 0) {
                        // Only the first image id is used, turned into a thumbnail URL.
                        String thumImgUrl = WTHttpManager.getThumImgUrl(goodsInfo.imgIds[0]);
                        // The ProgressImageView is passed both as the target and as the final
                        // progress-listener argument of displayImage.
                        ImageLoader.getInstance().displayImage(
                                thumImgUrl, imageView, getDisplayImageOptions(),
                                new SimpleImageLoadingListener() {
                              @Override
                              public void onLoadingStarted(String imageUri, View view) {
                                  // The placeholder is centred while loading; the loaded picture
                                  // is cropped to fill the square tile.
                                  imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                              }
                              @Override
                              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                              }
                              @Override
                              public void onLoadingCancelled(String imageUri, View view) {
                                  System.out.println("cancel");
                                  super.onLoadingCancelled(imageUri, view);
                              }
                              @Override
                              public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                  System.out.println("failed" + failReason.getType());
                                  super.onLoadingFailed(imageUri, view, failReason);
                              }
                        }, imageView);
                    } else {
                        // With no image, any pending load on this recycled view is cancelled so an
                        // earlier row's picture cannot arrive, and the view is cleared.
                        ImageLoader.getInstance().cancelDisplayTask(imageView);
                        imageView.setImageBitmap(null);
                    }

                    // With a discount price, the original price is shown bold, in a light colour
                    // and struck through. The strike-through flag is added to the existing paint
                    // flags.
                    if (!StringUtil.isEmptyString(goodsInfo.discountPriceStr)) {
                        discountPrice.setVisibility(View.VISIBLE);
                        discountPrice.setText(goodsInfo.discountPriceStr);
                        String price = goodsInfo.priceStr;
                        SpannableString spannable = new SpannableString(price);
                        spannable.setSpan(
                                new StyleSpan(android.graphics.Typeface.BOLD),
                                0, price.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable
                                .setSpan(
                                        new ForegroundColorSpan(context
                                                .getResources().getColor(
                                                        R.color.color_e1dfdf)),
                                        0,
                                        price.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goodPrice.getPaint().setFlags(goodPrice.getPaint().getFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                        goodPrice.setText(spannable);
                    } else {
                        discountPrice.setVisibility(View.GONE);
                        String price = goodsInfo.priceStr;
                        SpannableString spannable = new SpannableString(price);
                        spannable.setSpan(
                                new StyleSpan(android.graphics.Typeface.NORMAL),
                                0, price.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goodPrice.setText(spannable);
                        // Clears the strike-through flag that a discounted row may have left on
                        // this recycled view; the other flags are kept.
                        goodPrice.getPaint().setFlags(goodPrice.getPaint().getFlags()
                                & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        // The colour is set here because the discount branch colours through a
                        // span, not through setTextColor.
                        goodPrice.setTextColor(context.getResources().getColor(
                                R.color.color_333333));
                    }

                    // 图章
                    stampImageView.setVisibility(View.GONE);
            } else {
                    // An empty slot stays INVISIBLE rather than GONE so the layout keeps its
                    // space.
                    item.goodsViews[i].setVisibility(View.INVISIBLE);
            }
        }
        }

        // The description line is hidden for every row.
        item.shopDesc.setVisibility(View.GONE);

        // Round logo, with the shop-head drawable for loading, an empty URI and failure.
        ImageLoader.getInstance().displayImage(shopInfo.getShopLogoUrl(),
              item.headIv,
                GApp.instance().getCircleDisplayImageOptions(R.drawable.public_shophead, R.drawable.public_shophead, R.drawable.public_shophead));
        // The click reads the list again at pos, so it opens whatever shop sits there when the
        // click happens.
        item.shohpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopBaseInfo shop = list.get(pos);
                if (shop != null) {
                    ShopDetailActivity.startThisActivity(context, shop.shopId);
                }
            }
        });
        return convertView;
    }

    /**
     * Goods thumbnail options: one placeholder for the loading, empty and failed states, memory
     * and disk caching, RGB_565 at 2 bytes per pixel instead of 4, and a 200 ms fade-in. A new
     * object is built on every bind.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_stamp)
                .showImageForEmptyUri(R.drawable.icon_default_stamp)
                .showImageOnFail(R.drawable.icon_default_stamp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200)).build();
    }

    private DisplayImageOptions getDisplayShopImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.public_shophead)
                .showImageForEmptyUri(R.drawable.public_shophead)
                .showImageOnFail(R.drawable.public_shophead).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200)).build();
    }

    /**
     * Resets the two title positions to -1 before the framework redraws the rows.
     */
    @Override
    public void notifyDataSetChanged() {
        isShowRecentTitlePos = -1;
        isShowPassTitlePos = -1;
        super.notifyDataSetChanged();
    }

    /**
     * Does not redraw; the caller must refresh the list for the highlight to appear.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    /**
     * Keeps the given list reference itself and redraws.
     */
    public void refreshList(ArrayList<ShopBaseInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public ArrayList<ShopBaseInfo> getList() {
        return list;
    }

    /** 添加关注 **/
    private void addFavorite(long shopId) {
        // The adapter receives the response, and REQUEST_ADD_FAVORITE comes back as the token.
        GApp.instance().getWtHttpManager()
                .addFavorite(this, shopId, 2, REQUEST_ADD_FAVORITE);
    }

    /** 删除关注 **/
    private void delFavorite(long shopId) {
        // Same as addFavorite, with REQUEST_DEL_FAVORITE as the token.
        GApp.instance().getWtHttpManager()
                .delFavorite(this, shopId, 2, REQUEST_DEL_FAVORITE);
    }

    /**
     * Swaps the follow button for the spinner on the clicked row and remembers that holder.
     */
    private void showProgressView(TempItem item) {
        item.favoriteProgressBar.setVisibility(View.VISIBLE);
        item.shopFavoriteTv.setVisibility(View.GONE);
        this.handlerItem = item;
    }

    /**
     * Restores the button on the remembered holder, then redraws every row so the state set in
     * getView wins.
     */
    private void hideProgressView() {
        if (handlerItem != null) {
            handlerItem.favoriteProgressBar.setVisibility(View.GONE);
            handlerItem.shopFavoriteTv.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The spinner is hidden first, whatever the result.
        this.hideProgressView();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
            case REQUEST_ADD_FAVORITE:
                ToastUtil.showShort("关注成功");
                // setPosition is range-checked before use; on success the shop is marked followed,
                // its count is raised by one and the list is redrawn.
                if (this.list != null && this.list.size() > setPosition
                        && setPosition >= 0) {
                    ShopBaseInfo shopInfo = this.list.get(setPosition);
                    if (shopInfo != null) {
                        shopInfo.favorite = 1;
                        shopInfo.favoriteCount = shopInfo.favoriteCount + 1;
                        this.notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_DEL_FAVORITE:
                ToastUtil.showShort("已取消关注");
                if (this.list != null && this.list.size() > setPosition
                        && setPosition >= 0) {
                    // Same update in reverse: the shop is marked not followed and its count drops
                    // by one.
                    ShopBaseInfo shopInfo = this.list.get(setPosition);
                    shopInfo.favorite = 0;
                    shopInfo.favoriteCount = shopInfo.favoriteCount - 1;
                    this.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        } else {
            // On failure only a toast is shown; the shop data is left unchanged, so the button
            // keeps its previous state.
            switch (token) {
            case REQUEST_ADD_FAVORITE:
                ToastUtil.showShort("关注失败");
                break;
            case REQUEST_DEL_FAVORITE:
                ToastUtil.showShort("取消关注失败");
                break;
            default:
                break;
            }
        }
        // Cleared on every path, so the next follow click is accepted.
        setPosition = -1;
    }

    @Override
    public void onNetError(int statusCode, String reason, int taskId, int token) {
        // setPosition is cleared before the redraw, so the row shows its button again rather than
        // the spinner.
        ToastUtil.showShort("操作失败，请重试!");
        setPosition = -1;
        this.hideProgressView();
    }

}
