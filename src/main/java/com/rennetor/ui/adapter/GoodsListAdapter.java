/*
 * Binds goods to list rows showing name, shop distance and offer, price, description, up to three
 * thumbnails, a stamp image, update time, visit count and a favourite toggle. Tapping the toggle
 * sends an add or delete favourite request with this adapter as its UICallBack. While it runs,
 * setFavoritePosition records the row and handlerItem holds its views so the spinner can be
 * swapped back. onSuccessful or onNetError ends the cycle: it restores the views, updates the
 * stored item's favourite flag and count on success, and resets setFavoritePosition to -1 so
 * another tap is accepted.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 *
 * 商品-列表页-列表item
 *
 * class:GoodsListAdapter
 * */
public class GoodsListAdapter extends BaseAdapter implements UICallBack {


    /**
     * Tokens passed with each request and handed back to onSuccessful to tell an add result from a
     * delete result.
     */
    private static final int REQUEST_ADD_FAVORITE = 1;
    private static final int REQUEST_DEL_FAVORITE = 2;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GoodsBaseInfo> list = null;
    /**
     * Width in pixels of each thumbnail, also used as the height of the picture strip.
     */
    private int picWidth = 0;
    /**
     * Holds the row whose favourite request is pending, or -1 when there is none. Only one row is
     * tracked, so taps on other rows are ignored while a request is pending.
     */
    private int setFavoritePosition = -1;

    /**
     * Views of the row whose spinner is showing; hideProgressView swaps them back. It is not
     * cleared afterwards, so it may refer to a recycled view by then.
     */
    private TempGoodItem handlerItem = null;

    public GoodsListAdapter(Context c, ArrayList<GoodsBaseInfo> goods) {
        list = goods;
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        // Screen width minus two gaps of DensityUtil.dip2px(5), split three ways. For example,
        // with a 1080 screen width and a gap of 15, (1080 - 30) / 3 = 350.
        picWidth = (Global.screenWidth - DensityUtil.dip2px(5) * 2) / 3;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsBaseInfo getItem(int position) {
        return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        TempGoodItem item;
        if (convertView != null && convertView.getTag() != null) {
            item = (TempGoodItem) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_good, null);
            item = new TempGoodItem();
            item.goodNameTv = (TextView) convertView.findViewById(R.id.item_good_name);
            item.goodDisTv = (TextView) convertView.findViewById(R.id.item_good_dis);
            item.favorTextView = (TextView) convertView.findViewById(R.id.favorTextView);
            item.goodPriceTv = (TextView) convertView.findViewById(R.id.item_good_price);
            item.goodDescTv = (TextView) convertView.findViewById(R.id.item_good_desc);
            item.goodFavoriteTv = (TextView) convertView.findViewById(R.id.item_favorite);
            item.updateTimeTextView = (TextView) convertView.findViewById(R.id.updateTextView);
            item.visitCountTextView = (TextView) convertView.findViewById(R.id.visitCountTextView);
            item.stampView = (ImageView) convertView.findViewById(R.id.item_good_stamp);
            item.favoriteProgressBar = convertView.findViewById(R.id.favoriteProgressBar);

            View picLayout = convertView.findViewById(R.id.item_good_items);
            // Fixes the strip's height to picWidth, so each thumbnail slot gets a height equal to
            // its share of the width.
            picLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, picWidth));

            item.picImageViews[0] = (ImageView) convertView.findViewById(R.id.picImageView1);
            item.picImageViews[1] = (ImageView) convertView.findViewById(R.id.picImageView2);
            item.picImageViews[2] = (ImageView) convertView.findViewById(R.id.picImageView3);

            convertView.setTag(item);
        }

        final GoodsBaseInfo goodsBaseInfo = list.get(pos);
        item.goodNameTv.setText(goodsBaseInfo.goodName);
        ShopBaseInfo shopInfo = goodsBaseInfo.shopBaseInfo;
        // Without shop info, the distance is blanked and the offer hidden, so a recycled row does
        // not keep the previous goods' shop details.
        if (shopInfo != null) {
            item.goodDisTv.setText(StringUtil.getFormatDecimalString("" + shopInfo.distance, 2) + "公里");
            if (!StringUtil.isEmptyString(shopInfo.favor)) {
                item.favorTextView.setVisibility(View.VISIBLE);
                item.favorTextView.setText(shopInfo.favor);
            } else {
                item.favorTextView.setVisibility(View.GONE);
            }
        } else {
            item.goodDisTv.setText("");
            item.favorTextView.setVisibility(View.GONE);
        }

        item.goodPriceTv.setText(goodsBaseInfo.priceStr);
        item.goodDescTv.setText(goodsBaseInfo.desc);
        item.goodFavoriteTv.setText(goodsBaseInfo.favoriteCount + "");
        // Visibility is reset only for rows other than the pending one. This leaves the spinner
        // showing on the row whose request is still running, even when other rows rebind.
        if (setFavoritePosition != pos) {
            item.goodFavoriteTv.setVisibility(View.VISIBLE);
            item.favoriteProgressBar.setVisibility(View.GONE);
        }
        // The selected state draws the favourited look, set for any positive favorite value.
        if (goodsBaseInfo.favorite > 0) {
            item.goodFavoriteTv.setSelected(true);
        } else {
            item.goodFavoriteTv.setSelected(false);
        }
        // A final copy so the click listener can hand this row's holder to showProgressView.
        final TempGoodItem newItem = item;
        item.goodFavoriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one request may be pending at a time, so a tap while setFavoritePosition is
                // set does nothing.
                if (setFavoritePosition >= 0) {
                    return;
                }
                // Set before the request goes out, because the callback relies on this index to
                // find which item to update.
                setFavoritePosition = pos;
                // Only a value of exactly 1 sends a delete; any other value sends an add.
                if (goodsBaseInfo.favorite == 1) {
                    delFavorite(goodsBaseInfo.goodsId);
                } else {
                    addFavorite(goodsBaseInfo.goodsId);
                }
                showProgressView(newItem);
            }
        });
        if (goodsBaseInfo.imgIds != null) {
            // Fills up to three thumbnail slots. Slots beyond imgIds.length are cleared so a
            // recycled view does not show the previous item's pictures. When imgIds is null, all
            // slots are cleared.
            for (int i = 0; i < item.picImageViews.length; i++) {
                if (goodsBaseInfo.imgIds.length > i) {
                    ImageLoader.getInstance().displayImage(WTHttpManager.getThumImgUrl(goodsBaseInfo.imgIds[i]), item.picImageViews[i]);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(item.picImageViews[i]);
                    item.picImageViews[i].setImageBitmap(null);
                }
            }
        } else {
            for (int i = 0; i < item.picImageViews.length; i++) {
                ImageLoader.getInstance().cancelDisplayTask(item.picImageViews[i]);
                item.picImageViews[i].setImageBitmap(null);
            }
        }

        item.updateTimeTextView.setText(goodsBaseInfo.updateTimeStr);

        if (!StringUtil.isEmptyString(goodsBaseInfo.getStampUrl())) {
            item.stampView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(goodsBaseInfo.getStampUrl(), item.stampView);
        } else {
            item.stampView.setVisibility(View.GONE);
        }

        item.goodDescTv.setText(goodsBaseInfo.desc);
        // The count is shown with the suffix 次浏览 ("views").
        item.visitCountTextView.setText(list.get(pos).visitCount + "次浏览");

        return convertView;
    }


    public ArrayList<GoodsBaseInfo> getList() {
        return list;
    }

    public void refreshList(ArrayList<GoodsBaseInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private void addFavorite(long goodId) {
        // Passes this adapter as the callback, so the result arrives in onSuccessful or onNetError
        // with REQUEST_ADD_FAVORITE as the token.
        GApp.instance().getWtHttpManager().addFavorite(this, goodId, 1, REQUEST_ADD_FAVORITE);
    }

    private void delFavorite(long goodId) {
        // Mirrors addFavorite, with REQUEST_DEL_FAVORITE as the token so the result is treated as
        // a delete.
        GApp.instance().getWtHttpManager().delFavorite(this, goodId, 1, REQUEST_DEL_FAVORITE);
    }

    /**
     * Hides the star and shows the spinner on the tapped row, and keeps its holder so the callback
     * can undo the swap.
     */
    private void showProgressView(TempGoodItem item) {
        item.favoriteProgressBar.setVisibility(View.VISIBLE);
        item.goodFavoriteTv.setVisibility(View.GONE);
        handlerItem = item;
    }

    private void hideProgressView() {
        if (handlerItem != null) {
            handlerItem.favoriteProgressBar.setVisibility(View.GONE);
            handlerItem.goodFavoriteTv.setVisibility(View.VISIBLE);
        }
        // Rebinding all rows also restores the normal views on rows that reused handlerItem's
        // views in the meantime.
        notifyDataSetChanged();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The views are restored first whatever the outcome. setFavoritePosition stays set until
        // the end of this method because the model update below reads it.
        hideProgressView();
        if (resultData != null && resultData.isSuccess()) {
            switch (token) {
                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("收藏成功");
                    // The bounds check guards against refreshList having swapped in a shorter list
                    // while the request ran. For example, an item with favoriteCount 4 becomes
                    // favorite 1 with count 5.
                    if (list != null && setFavoritePosition >= 0 && list.size() > setFavoritePosition) {
                        GoodsBaseInfo info = list.get(setFavoritePosition);
                        info.favorite = 1;
                        info.favoriteCount++;
                        notifyDataSetChanged();
                    }
                    break;
                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("已取消收藏");
                    // A confirmed delete clears the flag and lowers the count by one, e.g. 5
                    // becomes 4.
                    if (list != null && setFavoritePosition >= 0 && list.size() > setFavoritePosition) {
                        GoodsBaseInfo info = list.get(setFavoritePosition);
                        info.favorite = 0;
                        info.favoriteCount--;
                        notifyDataSetChanged();
                    }
                    break;

            }
        } else {
            // On a failed result only a message for the matching request is shown; the item keeps
            // its old favourite state.
            switch (token) {

                case REQUEST_ADD_FAVORITE:
                    ToastUtil.showShort("收藏失败");
                    break;
                case REQUEST_DEL_FAVORITE:
                    ToastUtil.showShort("取消收藏失败");
                    break;
            }
        }

        // Cleared on every path through this method, so the next tap on any row is accepted.
        setFavoritePosition = -1;
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Any transport error gets one generic message, and the pending row is released before the
        // views are restored.
        ToastUtil.showShort("操作失败，请重试!");
        setFavoritePosition = -1;
        hideProgressView();
    }

    /**
     * Holds one row's views so getView can reuse them from the view tag. picImageViews has exactly
     * three slots, matching the three picture views looked up in getView.
     */
    public class TempGoodItem {
        public TextView goodNameTv;
        public TextView goodDisTv;
        public TextView favorTextView;
        public TextView goodPriceTv;
        public TextView goodDescTv;
        public TextView goodCmtTv;
        public TextView goodFavoriteTv;
        public ImageView[] picImageViews = new ImageView[3];
        public TextView updateTimeTextView;
        public TextView visitCountTextView;
        public ImageView stampView;
        private View favoriteProgressBar;
    }
}
