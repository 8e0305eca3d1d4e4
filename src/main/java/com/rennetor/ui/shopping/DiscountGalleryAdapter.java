/*
 * Adapter for a seemingly endless gallery of ad images. For any non-empty list, getCount reports
 * Integer.MAX_VALUE, and getItem and getItemId wrap each position onto the real list with a modulo
 * by len. Each cell is sized from the screen width and shows its image with rounded corners.
 * refreshList swaps in a new list, and the overridden notifyDataSetChanged recomputes len before
 * the views are refreshed.
 */
package com.rennetor.ui.shopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.entity.AdInfo;
import com.rennetor.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * @ClassName: DiscountGalleryAdapter 
 * @Description: 折扣gallery Adapter
 */
public class DiscountGalleryAdapter extends BaseAdapter {
	private Context context;
	
	private LayoutInflater inflater;
	
	public ArrayList<AdInfo> discountList = new ArrayList<AdInfo>();

	/**
	 * Cached size of discountList used for the modulo. It is set in the constructor and in
	 * notifyDataSetChanged and must match the list, or getItem indexes the wrong range.
	 */
	private int len = 5;
	
	public View.OnClickListener onItemClickListener;
	
	public int height=150;
	public int width=300;
	
	private int discountWidth;
	private int discountHeight;
	
	/**
	 * The list is read at once through size(), so passing null fails here with a
	 * NullPointerException.
	 */
	public DiscountGalleryAdapter(Context c, ArrayList<AdInfo> list) {
		context = c;
		discountList = list;
		len = discountList.size();
		inflater = LayoutInflater.from(c);
		float rate = 1.25f;
		// Cells are 1/1.25 of the screen width at a 2:1 ratio; for a 1080-pixel screen, that gives
		// width 864 and height 432.
		width = (int) (Global.screenWidth / rate);
		height = (int) (width / 2f);
	}
	
	@Override
	public int getCount() {
		// An empty or null list reports 0 so the gallery draws nothing; otherwise the huge count
		// allows scrolling without end.
		return (discountList == null || discountList.size() == 0 ? 0 : Integer.MAX_VALUE);
	}

	@Override
	public Object getItem(int position) {
		
		// Positions at or past len wrap around; with 5 ads, position 7 maps to index 2, while
		// positions 0 to 4 are used as they are.
		int index = position >=len && len >0 ? position % len : position;
		
		return discountList == null ? null : discountList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position >=len && len >0 ? position % len : position;
	}

	@Override
	public void notifyDataSetChanged() {
		if (discountList != null) {
			len = discountList.size();
		} else {
			len = 0;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every call inflates a new cell and sizes its content to the computed width and height;
		// the view passed in is not reused.
		view = LayoutInflater.from(context).inflate(R.layout.item_index_banner_grallery, null);
		ImageView iv_grallery_item = (ImageView) view.findViewById(R.id.iv_grallery_img);
		View contentLayout = view.findViewById(R.id.rt_banner);
		LinearLayout.LayoutParams conLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		conLp.width = width;
		conLp.height = height;
		contentLayout.setLayoutParams(conLp);

		
		AdInfo discountObj = (AdInfo) getItem(position);
		if (discountObj != null) {
			// The placeholder is set when loading starts. A loaded bitmap is replaced by a copy
			// with 16-pixel rounded corners, and a failed or cancelled load keeps the placeholder.
			ImageLoader.getInstance().displayImage(discountObj.adImgUrl,iv_grallery_item,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view).setImageResource(R.drawable.pictures_no);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								Bitmap bs = Utils.toRoundCorner(loadedImage, 16);
								if(view != null){
									((ImageView)view).setImageBitmap(bs);
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			
		}
		return view;
	}
	
	public void refreshList(ArrayList<AdInfo> list) {
		discountList = list;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(View.OnClickListener listener) {
		onItemClickListener = listener;
	}

}
