/*
 * Binds a list of goods comments to rows, one row per GoodsCommentInfo, recycling row views
 * through a TempItem holder stored as the view tag. Each row shows the sender's avatar, name, time
 * and text. A shop identity is used in place of the user wherever one with a positive shopId is
 * attached. Replies to another user get an "回复@name:" prefix with the name coloured. refreshList
 * swaps the backing list and asks the list view to rebind.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.GoodsCommentInfo;
import com.rennetor.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品评论
 * <p/>
 * class:GoodsCommentListAdapter
 */
public class GoodsCommentListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GoodsCommentInfo> list;

    /**
     * The list is kept by reference, so later changes made through getList() show up on the next
     * rebind.
     */
    public GoodsCommentListAdapter(Context c, ArrayList<GoodsCommentInfo> list) {
        context = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsCommentInfo getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing, unlike
        // getView, which indexes the list directly.
        return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        TempItem item;
        // Reuses the holder from a recycled row; only a fresh inflate pays for the findViewById
        // lookups.
        if (convertView != null && convertView.getTag() != null) {
            item = (TempItem) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_comment_list, null);
            item = new TempItem();
            item.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
            item.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            item.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            item.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            convertView.setTag(item);
        }

        GoodsCommentInfo info = list.get(pos);

        String headUrl;
        String name;
        // The sender's shop is preferred when one with a positive shopId is attached; otherwise
        // fromUser must be non-null, as it is read without a check.
        if (info.fromUserShopInfo != null && info.fromUserShopInfo.shopId > 0) {
            headUrl = info.fromUserShopInfo.headImgUrl;
            name = info.fromUserShopInfo.shopName;
        } else {
            headUrl = info.fromUser.getUserAvatar();
            name = info.fromUser.userName;
        }

        // The same circle placeholder drawable is passed for all three image options, so a missing
        // or failed avatar looks like the default shop icon.
        ImageLoader.getInstance().displayImage(headUrl, item.headImageView,
                GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_shop_default_circle,
                        R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle));

        item.nameTextView.setText(name);
        item.dateTextView.setText(TimeUtil.dateFormatToString(info.time, "yyyy/MM/dd HH:mm"));

        if (info.toUser != null && info.toUser.userId > 0) {
            String replyName;
            if (info.toUserShopInfo != null && info.toUserShopInfo.shopId > 0) {
                replyName = info.toUserShopInfo.shopName;
            } else {
                replyName = info.toUser.userName;
            }
            // For example, a replyName of "Li" gives replyStr "@Li" (length 3) and text "回复@Li:"
            // plus the comment. The span from 2 to 5 colours just "@Li", skipping the
            // two-character "回复" prefix.
            String replyStr = "@" + replyName;
            SpannableString ss = new SpannableString("回复" + replyStr + ":" + info.commentStr);
            ForegroundColorSpan linkSpan = new ForegroundColorSpan(Color.parseColor("#005880"));
            ss.setSpan(linkSpan, 2, 2 + replyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.contentTextView.setText(ss);
        } else {
            // A plain setText also replaces any spanned text left on a recycled row.
            item.contentTextView.setText(info.commentStr);
        }

        return convertView;
    }

    public ArrayList<GoodsCommentInfo> getList() {
        return list;
    }

    /**
     * Replaces the reference rather than copying, and notifyDataSetChanged makes every visible row
     * rebind against the new list.
     */
    public void refreshList(ArrayList<GoodsCommentInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class TempItem {

        public ImageView headImageView;
        public TextView nameTextView;
        public TextView dateTextView;
        public TextView contentTextView;
    }
}
