/*
 * Shows goods two to a row: each row view holds a left and a right cell, so getCount returns the
 * number of rows rather than goods. getView reuses the row's MyItem holder and binds list indices
 * 2*pos and 2*pos+1 through MapView. MapView fills the left cell for even indices and the right
 * cell for odd ones, and hides the right cell when the last row has only one good. Taps on a cell
 * or its buy button go to the registered GoodItemClickListener with the index into the goods list,
 * and images load through Universal Image Loader.
 */
package com.rennetor.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MyHomeListAdapter extends BaseAdapter{
	
	    public Context context;
	    /**
	     * The caller's list is kept by reference, so changes made to it appear on the next redraw
	     * of the list.
	     */
	    ArrayList<GoodsBaseInfo>mgoods;
	    private int cell_widht = 0;
	    private int cell_height = 0;
	    int COL = 2;
	    
	    public MyHomeListAdapter(Context c,ArrayList<GoodsBaseInfo>goods){
	    	context = c;
	    	mgoods = goods;
	        // 两列平分屏幕宽度
	        cell_widht = (Global.screenWidth - DensityUtil.dip2px(60))/2;
	        // Image height is 1.2 times the cell width, for example 450 * 6 / 5 = 540.
	        cell_height = (cell_widht*6/5);
	    }

		/**
		 * Rounds up so an odd last good still gets a row, for example 5 goods give 2 full rows
		 * plus 1, which is 3 rows; a null list gives 0.
		 */
		@Override
		public int getCount() {
			// 每行显示两个商品
			return mgoods == null?0:(mgoods.size()%2==0?mgoods.size()/2:mgoods.size()/2+1);
			
		}

		@Override
		public Object getItem(int position) {
			return mgoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public GoodItemClickListener ll;
		/**
		 * Holds a single listener, and a later call replaces the earlier one; with none set,
		 * clicks are ignored.
		 */
		public void setOnItemClickListener(GoodItemClickListener l){
			ll = l;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			MyItem item;
			// A recycled row already carries its holder as the tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView != null && convertView.getTag() != null) {
				item = (MyItem) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_goods_list, null);
				item = new MyItem();
				item.logoIv = (ImageView)convertView.findViewById(R.id.iv_good_logo);
				item.titleTv = (TextView)convertView.findViewById(R.id.tv_good_title);
				item.disPriceTv = (TextView)convertView.findViewById(R.id.tv_good_dis_price);
				item.buyTv = (TextView)convertView.findViewById(R.id.tv_good_buy);
				item.priceTv=  (TextView)convertView.findViewById(R.id.tv_good_price);
				item.brandTv = (TextView)convertView.findViewById(R.id.tv_good_brand);
				item.left = convertView.findViewById(R.id.view_left);
				item.titleTv1 = (TextView)convertView.findViewById(R.id.tv_good_title1);
				item.buyTv1=(TextView)convertView.findViewById(R.id.tv_good_buy1);
				item.priceTv1 = (TextView)convertView.findViewById(R.id.tv_good_price1);
				item.disPriceTv1 = (TextView)convertView.findViewById(R.id.tv_good_dis_price1);
				item.logoIv1 = (ImageView)convertView.findViewById(R.id.iv_good_logo1);
				item.brandTv1 = (TextView)convertView.findViewById(R.id.tv_good_brand1);
				item.right = convertView.findViewById(R.id.view_right);
				item.right.setVisibility(View.VISIBLE);
				convertView.setTag(item);
			}
			// Row 0 maps to goods 0 and 1, and row 2 maps to goods 4 and 5.
			int first = 0,second=1;
			if(pos!=0){
				first = pos*COL;
				second = COL*pos +1;
			}
			//第一个
			MapView(item, first);
			//第二个
			MapView(item, second);
			return convertView;
		}

		private void MapView(final MyItem item, final int index) {
			// Because getCount rounds up, the left index of any row is always in range for a
			// non-empty list, so only a missing right good reaches the else branch.
			if(mgoods!=null && mgoods.size()>0&& mgoods.size()>index) {
				// 下标为偶数显示在左侧，奇数显示在右侧
				if (index % COL == 0) {
					// Adds the strike-through flag to the paint's existing flags.
					item.priceTv.getPaint().setFlags(item.priceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if(!TextUtils.isEmpty(mgoods.get(index).brandStr)) {
						item.brandTv.setText(mgoods.get(index).brandStr);
					}else{
						item.brandTv.setText("");
					}
				    item.priceTv.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).price));
				    // A disprice of 0 means no discount: the original price goes in the discount
				    // slot and the struck-through price is hidden.
				    if(mgoods.get(index).disprice==0){
				    	 item.disPriceTv.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).price));
				    	 item.priceTv.setVisibility(View.GONE);
				    }else{
				    	item.priceTv.setVisibility(View.VISIBLE);
				    	 item.disPriceTv.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).disprice));
				    }
				    ImageLoader.getInstance().displayImage(mgoods.get(index).getLogoUrl(), item.logoIv,getDisplayImageOptions());
				    String goodName = mgoods.get(index).goodName;
				    // Names of 17 or more characters are cut to their first 16 characters plus
				    // "...", so a 20-character name shows as 19.
				    if(goodName.length()>=17){
				    	goodName = goodName.substring(0,16)+"...";
				    }
				    item.titleTv.setText(goodName);
				    // An isorder value of 1 marks a good already in the basket; the selected state
				    // and label are reset both ways because the row may be recycled.
				    if (mgoods.get(index).isorder == 1) {
						item.buyTv.setText("已选中");
						item.buyTv.setSelected(true);
					} else {
						item.buyTv.setText("我要试");
						item.buyTv.setSelected(false);
					}
				    // Listeners are set again on every bind, and each one captures this index, so
				    // a click reports the good's list index and not the row position.
				    item.left.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(ll!=null){
								ll.onClick(v, index);
							}
						}
				    });
				    //预约
				    item.buyTv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						    if(ll!=null){
						    	ll.onBuyIt(v, index);
						    }
						}
					});
				    // Forces the image to the height worked out in the constructor, so both
				    // columns line up.
				    LayoutParams lp = item.logoIv.getLayoutParams();
					lp.height = cell_height;
					lp.width = LayoutParams.MATCH_PARENT;
					item.logoIv.setLayoutParams(lp);
				    
				} else {
					
					// A recycled row may still have its right cell INVISIBLE from an earlier short
					// last row, so it is shown again before binding.
					item.right.setVisibility(View.VISIBLE);
				    if(!TextUtils.isEmpty(mgoods.get(index).brandStr)) {
						item.brandTv1.setText(mgoods.get(index).brandStr);
					}else{
						item.brandTv1.setText("");
					}
					item.priceTv1.getPaint().setFlags(item.priceTv1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					item.priceTv1.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).price));
					if(mgoods.get(index).disprice==0){
						item.disPriceTv1.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).price));
						item.priceTv1.setVisibility(View.GONE);
					}else{
						item.priceTv1.setVisibility(View.VISIBLE);
						item.disPriceTv1.setText("￥"+StringUtil.getSimpleFloat(mgoods.get(index).disprice));
					}
					String goodName = mgoods.get(index).goodName;
					if(goodName.length()>=17){
						goodName = goodName.substring(0,16)+"...";
					}
					item.titleTv1.setText(goodName);
					ImageLoader.getInstance().displayImage(mgoods.get(index).getLogoUrl(), item.logoIv1,getDisplayImageOptions());
					if (mgoods.get(index).isorder == 1) {
						item.buyTv1.setText("已选中");
						item.buyTv1.setSelected(true);
					} else {
						item.buyTv1.setText("我要试");
						item.buyTv1.setSelected(false);
					}
					item.right.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						   if(ll!=null){
							   ll.onClick(v, index);
						   }
						}
					});
					item.buyTv1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(ll!=null){
								ll.onBuyIt(v, index);
							}
						}
					});
				}
				LayoutParams lp = item.logoIv1.getLayoutParams();
				lp.height = cell_height;
				lp.width = LayoutParams.MATCH_PARENT;
				item.logoIv1.setLayoutParams(lp);
			}else{
				//隐藏右侧空位
				item.right.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * View holder stored as the row's tag; fields ending in 1 belong to the right cell, the
		 * others to the left.
		 */
		public class MyItem {
			public ImageView logoIv;
			public TextView titleTv;
			public TextView brandTv;
			public TextView disPriceTv;
			public TextView buyTv,priceTv;
			public View left,right;
			public ImageView logoIv1;
			public TextView titleTv1;
			public TextView brandTv1;
			public TextView disPriceTv1;
			public TextView buyTv1,priceTv1;
		}
		
		/**
		 * The pos passed to both callbacks is an index into the goods list, not a row number.
		 */
		public interface GoodItemClickListener{
			void onClick(View v,int pos);
		    public void onBuyIt(View v, int pos);
		}
		
		/**
		 * A new options object is built on every bind; it uses one placeholder for loading, empty
		 * and failed loads, caches in memory and on disk, decodes as RGB_565 and fades images in
		 * over 200 ms.
		 */
		private DisplayImageOptions getDisplayImageOptions(){
			return new DisplayImageOptions.Builder()
			  .showImageOnLoading(R.drawable.icon_default_stamp) // 设置图片在下载期间显示的图片
			  .showImageForEmptyUri(R.drawable.icon_default_stamp)// 设置图片Uri为空或是错误的时候显示的图片
			  .showImageOnFail(R.drawable.icon_default_stamp)  // 设置图片加载/解码过程中错误时候显示的图片
			  .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
			  .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
			  .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			  .bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
			  .displayer(new FadeInBitmapDisplayer(200)) // 图片加载好后渐入的动画时间
			  .build();
		}
	}
