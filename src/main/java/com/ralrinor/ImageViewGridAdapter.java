/*
 * Feeds a grid of images from a list of ImageViewEntity URLs. Rows are recycled with a
 * GalleryCache kept as the row's tag. Bitmaps come from AsyncImageLoader, either at once as its
 * return value or later through a callback. Loaded images are 260 dp high, with width following
 * the bitmap's aspect ratio.
 */
package com.ralrinor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrinor.gallery.Gallery;
import com.rennetor.R;

import java.util.List;

public class ImageViewGridAdapter extends BaseAdapter {

	private Gallery images;
	// 填充数据的list
	List<ImageViewEntity> imageViewList;
	// 上下文
	private Context context;
	// 用来导入布局
	private LayoutInflater mInflater;

	private AsyncImageLoader asyncImageLoader;

	public ImageViewGridAdapter(Context context, List<ImageViewEntity> imageViewList, Gallery gallery) {
		this.images = gallery;
		this.context = context;
		this.imageViewList = imageViewList;
		asyncImageLoader = new AsyncImageLoader(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			final ImageViewEntity imageViewEntity = (ImageViewEntity) getItem(position);
			final ProgressBar bar;
			GalleryCache galleryCache;
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.images_item, null);
				galleryCache = new GalleryCache(rowView);
				rowView.setTag(galleryCache);
			} else {
				galleryCache = (GalleryCache) rowView.getTag();
			}
			final ImageView img_detail = galleryCache.getImg_detail();
			final String imageUrl = imageViewEntity.getImageView();
			// The URL tag lets the late callback check that this recycled row still shows the same
			// image. Clearing the bitmap hides the previous picture in the meantime.
			img_detail.setTag(imageUrl);
			img_detail.setImageBitmap(null);
			bar = galleryCache.getBar_detail();
			Bitmap cacheBit = asyncImageLoader.loadBitmap(img_detail, imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoad(final ImageView imageView, Bitmap bitmap) {
					try {
						// The bitmap is applied only when the gallery finds a view with this URL
						// and img_detail still carries it.
						ImageView imageViewByTag = (ImageView) images.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageUrl.equals(img_detail.getTag())) {
							img_detail.setImageBitmap(bitmap);
							bar.setVisibility(View.GONE);
							// Width keeps the aspect ratio at 260 dp height, with integer division
							// first. For example, 400x300 gives 346 dp, which is 692 px at density
							// 2, with a height of 520 px.
							img_detail.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(context,
									(float) (bitmap.getWidth() * 260 / bitmap.getHeight())),
									dip2px(context, (float) 260)));
						}
					} catch (Exception e) {
					}
				}
			});
			if (cacheBit != null) {
				bar.setVisibility(View.GONE);
				img_detail.setImageBitmap(cacheBit);
				img_detail.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(context, (float) (cacheBit.getWidth() * 260 / cacheBit.getHeight())),
						dip2px(context, (float) 260)));
			} 
		} catch (Exception e) {
			// On any failure, such as a zero bitmap height, the view passed in is returned, which
			// may be null.
			rowView = convertView;
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return imageViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 public int dip2px(Context context, float dpValue) {
		 float scale = 1;
		 try {
			 scale = context.getResources().getDisplayMetrics().density;
		 } catch (Exception e) {
		 }
		     // Density falls back to 1 if it cannot be read. Adding 0.5 rounds to the nearest
		     // pixel, so 260 dp at density 1.5 gives 390 px.
		     return (int) (dpValue * scale + 0.5f);
	 }
}
