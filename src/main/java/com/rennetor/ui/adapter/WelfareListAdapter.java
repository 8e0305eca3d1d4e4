/*
 * Binds a list of MessageInfo rows to a ListView. getView inflates a row or reuses one, keeping
 * its child views in a TempItem tag. It fills the title, content, time and a circular logo, and
 * wires the look button to open a screen chosen by the message's app_type, passing its target_id.
 * refreshList swaps in a new list, and notifyDataSetChanged clears the two title positions that
 * setTitleView2 records. The UICallBack methods only reset setPosition, and a network error also
 * shows a toast.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.MessageInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.activity.GoodsDetailActivity;
import com.rennetor.ui.activity.MWebViewActivity;
import com.rennetor.ui.activity.ShopDetailActivity;
import com.rennetor.ui.privilege.AdGoodsListActivity;
import com.rennetor.ui.privilege.AdListActivity;
import com.rennetor.ui.privilege.AdShopListActivity;
import com.rennetor.ui.privilege.PrivilegeDetailActivity;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WelfareListAdapter extends BaseAdapter implements UICallBack{

    /**
     * Held by reference, so the adapter reads the caller's list, not a copy; null yields zero rows
     * in getCount.
     */
    private ArrayList<MessageInfo> list = null;
    private Context context;
    private LayoutInflater inflater;
    private String keyword;
    private int picWidth;
    private int setPosition = -1;
    /**
     * Weekday names indexed from Sunday at 0 through Saturday at 6.
     */
    private String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private boolean isShowTitle = false;
    /**
     * Position of the first row found within RECENT_TIME by setTitleView2; -1 means none found
     * yet.
     */
    private int isShowRecentTitlePos = -1;
    /**
     * Position of the first row found older than RECENT_TIME; -1 means none found yet.
     */
    private int isShowPassTitlePos = -1;
    /**
     * 72 hours in milliseconds, 72 * 3600 * 1000 = 259,200,000, which still fits in int
     * arithmetic.
     */
    private static final long RECENT_TIME = 72 * 60 * 60 * 1000;

    private static final int REQUEST_ADD_FAVORITE = 1;
    private static final int REQUEST_DEL_FAVORITE = 2;

    public WelfareListAdapter(Context c, ArrayList<MessageInfo> messageInfos) {
        this.list = messageInfos;
        context = c;
        inflater = LayoutInflater.from(context);
        // Width of one of three pictures in a row with two 5dp gaps; for example, with a 1080px
        // screen and dip2px(5) returning 15, (1080 - 30) / 3 = 350.
        picWidth = (Global.screenWidth - DensityUtil.dip2px(5) * (3 - 1)) / 3;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        return list != null && position >= 0 && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View vs, ViewGroup parent) {
        TempItem item;
        // A recycled row is reused only if it carries a TempItem tag; otherwise a fresh row is
        // inflated and its views are looked up once.
        if (vs == null || vs.getTag() == null) {
            vs = inflater.inflate(R.layout.item_custom_look_message, null);
            item = new TempItem();
            item.welfareView = vs.findViewById(R.id.view_welfare);

            item.tv_message_title = (TextView) vs.findViewById(R.id.tv_message_title);
            item.tv_message_content = (TextView) vs.findViewById(R.id.tv_message_content);
            item.tv_message_time = (TextView) vs.findViewById(R.id.tv_message_time);
            item.tv_btu_look = (TextView) vs.findViewById(R.id.tv_btu_look);

            item.icon_user_pic = (ImageView) vs.findViewById(R.id.icon_user_pic);
            vs.setTag(item);
        } else
            item = (TempItem) vs.getTag();
        // Reads the list directly, so pos must lie within the current list.
        final MessageInfo messageInfo = list.get(pos);
        item.tv_message_title.setText(messageInfo.title);
        item.tv_message_content.setText(messageInfo.content);
        item.tv_message_time.setText(messageInfo.submit_time);

        // The listener is set again on every bind so a recycled row opens its current message, not
        // the one it showed before.
        item.tv_btu_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInfo == null || StringUtil.isEmptyString(messageInfo.target_id)) {
                    return;
                }
                // app_type is cast to int to pick the target screen; any other value, and an empty
                // target_id, make the click do nothing.
                switch ((int) messageInfo.app_type) {
                    case 201:// h5
                        MWebViewActivity.startWebView(context, "网页", messageInfo.target_id);
                        break;
                    case 100:
                        // Types 100 and 101 parse target_id as an int, so they expect a numeric
                        // id.
                        ShopDetailActivity.startThisActivity(context, Integer.parseInt(messageInfo.target_id));
                        break;
                    case 101:// 商品详情
                        GoodsDetailActivity.startThisActivity(context, Integer.parseInt(messageInfo.target_id));
                        break;
                    case 102:
                        PrivilegeDetailActivity.startCouponDetail(context, "店铺扩展页面", messageInfo.target_id);
                        break;
                    case 103:// 多商品
                        AdGoodsListActivity.startThisActivity(context, messageInfo.target_id + "");
                        break;
                    case 104:// 多店铺
                        AdShopListActivity.startThisActivity(context, messageInfo.target_id + "");
                        break;
                    case 105:
                        AdListActivity.startThisActivity(context, messageInfo.target_id + "");
                        break;
                    case 106:
                        PrivilegeDetailActivity.startCouponDetail(context, messageInfo.target_id + "");
                        break;
                    default:
                        break;
                }
            }
        });
        // The same default drawable is passed for all three placeholder arguments of the circle
        // image options.
        ImageLoader.getInstance()
                .displayImage(messageInfo.logo,
                        item.icon_user_pic,
                        GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_shop_default_circle,
                                R.drawable.icon_shop_default_circle, R.drawable.icon_shop_default_circle));
        return vs;
    }

    @Override
    public void notifyDataSetChanged() {

        // Clearing both positions makes setTitleView2 search again after the data changes.
        isShowRecentTitlePos = -1;
        isShowPassTitlePos = -1;
        super.notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * With isShowTitle on, records the first bound position whose goodsLastUpdateTime is under
     * RECENT_TIME old, or, for a row that is not recent, the first one over it. For example, a row
     * updated 10 hours ago (36,000,000 ms) is recent. A row exactly 72 hours old is neither.
     */
    private void setTitleView2(ShopBaseInfo shopInfo, TempItem item, int pos) {
        if (isShowTitle) {
            boolean isShowRecent = false;
            if (isShowRecentTitlePos == pos) {
                isShowRecent = true;
            } else if (isShowRecentTitlePos < 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - shopInfo.goodsLastUpdateTime.getTime() < RECENT_TIME) {
                    isShowRecent = true;
                    isShowRecentTitlePos = pos;
                }
            }
            if (!isShowRecent) {

                boolean isShowPass = false;
                if (isShowPassTitlePos == pos) {
                    isShowPass = true;
                } else if (isShowPassTitlePos < 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - shopInfo.goodsLastUpdateTime.getTime() > RECENT_TIME) {
                        isShowPass = true;
                        isShowPassTitlePos = pos;
                    }
                }
            }
        }
    }

    public void setShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public void refreshList(ArrayList<MessageInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<MessageInfo> getList() {
        return list;
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        if (resultData.isSuccess()) {
        }
        // Cleared on every response, whatever the result.
        setPosition = -1;
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        ToastUtil.showShort("操作失败，请重试!");
        setPosition = -1;
    }

    public class TempItem {
        public View welfareView;
        public TextView tv_message_title;
        public TextView tv_message_content;
        public TextView tv_message_time;
        public TextView tv_btu_look;
        public ImageView icon_user_pic;

    }

}
