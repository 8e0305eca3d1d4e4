/*
 * Turns a list of GoodsBaseInfo into product cells for a list widget, one product per row. getView
 * inflates item_my_goods_list once per new row and keeps its subviews in a MyItem holder stored as
 * the view's tag, so recycled rows skip the lookups. Each bind sets the prices, logo (through the
 * shared ImageLoader), title and a buy label chosen by sproduct_status, then sends taps on the
 * cell and on the label to the registered BasketGoodItemClickListener with the row position. The
 * logo height comes from a cell size computed once in the constructor. MapView is a two-column
 * binder that fills the left or right half of a holder by index parity.
 */
package com.rennetor.ui.home;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyBasketOrderAdapter extends BaseAdapter {

    /**
     * Cell width is half of (screen width minus 30dp in pixels), and the height is 6/5 of that,
     * both with integer division; e.g. screenWidth 1080 with dip2px(30) returning 90 gives
     * (1080-90)/2 = 495 wide and 495*6/5 = 594 high.
     */
    private int cell_widht = 0;
    private int cell_height = 0;
    public Context   context;
    ArrayList<GoodsBaseInfo> mgoods;
    /**
     * Stays null until setOnBasketItemClickListener is called; every click handler checks for
     * null, so taps before registration do nothing.
     */
    public BasketGoodItemClickListener ll;

    /**
     * Column count, read only by MapView: an even index fills the left half and an odd index fills
     * the right half.
     */
    int                COL          = 2;


    public MyBasketOrderAdapter(Context context, ArrayList<GoodsBaseInfo> goodsList) {
        this.context = context;
        mgoods = goodsList;
        // Global.screenWidth is read once here, so it must already be set when the adapter is
        // built, and later changes are not picked up.
        cell_widht = (Global.screenWidth-DensityUtil.dip2px(30.0F))/2;
        cell_height = cell_widht*6/5;
    }

    
    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows instead of throwing.
        return mgoods == null ? 0 : mgoods.size()  ;
    }

    @Override
    public Object getItem(int position) {
        // The list must be non-null and position must be below getCount(), otherwise get() throws.
        return mgoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }
    
    /**
     * Replaces any earlier listener; the handlers read this field at tap time, so rows already
     * bound use the new listener too.
     */
    public void setOnBasketItemClickListener(BasketGoodItemClickListener listener) {
        this.ll = listener;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        MyItem item=null;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated and tagged.
        if ((convertView != null) && (convertView.getTag() != null)) {
            item = (MyItem) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_my_goods_list, null);
            item = new MyItem();

            // Only the left-cell views are looked up here; the holder fields ending in 1 stay null
            // for rows built by getView.
            item.logoIv = (ImageView) convertView.findViewById(R.id.iv_good_logo);
            item.titleTv = (TextView) convertView.findViewById(R.id.tv_good_title);
            item.disPriceTv = (TextView) convertView.findViewById(R.id.tv_good_dis_price);
            item.buyTv = (TextView) convertView.findViewById(R.id.tv_good_buy);
            item.priceTv = (TextView) convertView.findViewById(R.id.tv_good_price);

            item.left = convertView.findViewById(R.id.view_left);
            item.right = convertView.findViewById(R.id.view_right);
            convertView.setTag(item);
        }
        
        // The right half is hidden on every bind, so each row shows a single product.
        item.right.setVisibility(View.GONE);
        // For a position past the end of the list, nothing is rebound and the recycled view keeps
        // what it last showed.
        if (mgoods != null && mgoods.size() >0 && mgoods.size()>pos) {
            // Strike-through is added to the paint flags already set.
            item.priceTv.getPaint().setFlags(item.priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            item.priceTv.setText("￥"+mgoods.get(pos).price);
            // A disprice of 0 means no discount: the main slot shows the normal price and the
            // struck-through price is hidden. Example: price 99 and disprice 0 show only "￥99";
            // price 99 and disprice 79 show "￥79" with a struck "￥99".
            if(mgoods.get(pos).disprice ==0){
                item.disPriceTv.setText("￥"+mgoods.get(pos).price);
                item.priceTv.setVisibility(View.GONE);
            }else{
                item.priceTv.setVisibility(View.VISIBLE);
                item.disPriceTv.setText("￥"+mgoods.get(pos).disprice);
            }
            
            ImageLoader.getInstance().displayImage(mgoods.get(pos).getLogoUrl(),
                    item.logoIv);
            item.titleTv.setText(mgoods.get(pos).goodName);
            
            // Status 1 and 3 mark the label selected, and 2 unselected. Any other value sets
            // neither text nor state, so a recycled view keeps its previous label.
            if(mgoods.get(pos).sproduct_status==1){
                item.buyTv.setText("已选中");
                item.buyTv.setSelected(true);
            }else if(mgoods.get(pos).sproduct_status==2){
                item.buyTv.setText("我要试");
                item.buyTv.setSelected(false);
            }else if(mgoods.get(pos).sproduct_status==3){
                item.buyTv.setText("已购买");
                item.buyTv.setSelected(true);
            }
            // Listeners are set again on every bind so that the captured pos matches the product
            // this recycled view now shows.
            item.left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onClick(v, pos);
                    }

                }
            });
            
            item.buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onBuyIt(v, pos);
                    }

                }
            });
            // Changes the params object already attached to the logo and sets it back, so the
            // image gets a fixed height and full width.
            ViewGroup.LayoutParams lp = item.logoIv.getLayoutParams();
            lp.height = cell_height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            item.logoIv.setLayoutParams(lp);
        }
        
        return convertView;
    }

    
    /**
     * Fills half of a two-column holder for one list index. Example: index 4 (4 % 2 == 0) fills
     * the left views; index 5 makes the right half visible and fills the views ending in 1. An
     * index outside the list makes the right half INVISIBLE, which keeps its space, and then
     * returns.
     */
    private void  MapView(MyItem holder,final int index){
        if (mgoods == null || mgoods.size()<=0 || mgoods.size()<=index) {
            holder.right.setVisibility(View.INVISIBLE);
            return;
        }  
        
        if(index%COL==0){
            holder.priceTv.getPaint().setFlags(holder.priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceTv.setText("￥"+mgoods.get(index).price);
            if(mgoods.get(index).disprice ==0){
                holder.disPriceTv.setText("￥"+mgoods.get(index).price);
                holder.priceTv.setVisibility(View.GONE);
            }else{
                holder.priceTv.setVisibility(View.VISIBLE);
                holder.disPriceTv.setText("￥"+mgoods.get(index).disprice);
            }

            
            ImageLoader.getInstance().displayImage(mgoods.get(index).getLogoUrl(),
                    holder.logoIv);
            holder.titleTv.setText(mgoods.get(index).goodName);
            
            if(mgoods.get(index).sproduct_status==1){
                holder.buyTv.setText("已选中");
                holder.buyTv.setSelected(true);
            }else if(mgoods.get(index).sproduct_status==2){
                holder.buyTv.setText("我要试");
                holder.buyTv.setSelected(false);
            }else if(mgoods.get(index).sproduct_status==3){
                holder.buyTv.setText("已购买");
                holder.buyTv.setSelected(true);
            }
            
            holder.left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onClick(v, index);
                    }

                }
            });
            
            holder.buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onBuyIt(v, index);
                    }

                }
            });
            ViewGroup.LayoutParams logoLp = holder.logoIv.getLayoutParams();
            logoLp.height = cell_height;
            logoLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.logoIv.setLayoutParams(logoLp);

        }else{
            // In the right half, the tap is taken by the whole right container, not by a separate
            // inner view.
            holder.right.setVisibility(View.VISIBLE);
            holder.priceTv1.getPaint().setFlags(holder.priceTv1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceTv1.setText("￥"+mgoods.get(index).price);
            if(mgoods.get(index).disprice ==0){
                holder.disPriceTv1.setText("￥"+mgoods.get(index).price);
                holder.priceTv1.setVisibility(View.GONE);
            }else{
                holder.priceTv1.setVisibility(View.VISIBLE);
                holder.disPriceTv1.setText("￥"+mgoods.get(index).disprice);
            }
            
            holder.titleTv1.setText(mgoods.get(index).goodName);
            ImageLoader.getInstance().displayImage(mgoods.get(index).getLogoUrl(),
                    holder.logoIv1);
            

            if(mgoods.get(index).sproduct_status==1){
                holder.buyTv1.setText("已选中");
                holder.buyTv1.setSelected(true);
            }else if(mgoods.get(index).sproduct_status==2){
                holder.buyTv1.setText("我要试");
                holder.buyTv1.setSelected(false);
            }else if(mgoods.get(index).sproduct_status==3){
                holder.buyTv1.setText("已购买");
                holder.buyTv1.setSelected(true);
            }
            holder.right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onClick(v, index);
                    }

                }
            });
            
            holder.buyTv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll != null) {
                        ll.onBuyIt(v, index);
                    }

                }
            });
        }
        
        // Runs after both branches, so logoIv1 is resized even when only the left half was filled,
        // and it must be non-null.
        ViewGroup.LayoutParams lp = holder.logoIv1.getLayoutParams();
        lp.height = cell_height;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.logoIv1.setLayoutParams(lp);
    }
    
    /**
     * View holder for one row: fields without a suffix belong to the left cell, fields ending in 1
     * belong to the right cell, and left and right are the two cell containers.
     */
    public class MyItem {
        public ImageView logoIv1;
        public TextView titleTv1;
        public TextView disPriceTv1;
        public TextView priceTv1;
        public TextView buyTv1;
        
        public ImageView logoIv;
        public TextView titleTv;
        public TextView disPriceTv;
        public TextView priceTv;
        public TextView buyTv;
        
        public View left;
        public View right;
    }
    
    /**
     * Both callbacks receive the adapter index: onClick for a tap on the cell and onBuyIt for a
     * tap on the buy label.
     */
    public interface BasketGoodItemClickListener {
        void onClick(View v, int position);

        void onBuyIt(View v, int position);
    }
}
