/*
 * Shows local receipt photos in a swipeable pager with a position counter, lets the user delete
 * the photo on screen, and moves on to editing the receipt. The path list arrives in the start
 * intent, and the screen closes at once when that list is empty or missing. Deletions change
 * pathList, which the adapter reads directly, and set isChange so that onBackPressed returns the
 * edited list. When the edit screen reports RESULT_OK, this screen returns RESULT_OK with a finish
 * flag to its own caller.
 */
package com.rennetor.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.ui.view.HackViewPager;
import com.rennetor.ui.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity implements OnClickListener {
	private static String PATHS = "paths";
	private static final int RESULT_EDIT_RECIEPT = 0;

	Intent it;
	private ImagePagerAdapter adapter;
	private HackViewPager viewPager;
	private TextView currentTv;
	private TextView totalTv;
	
	private ImageView okBt;
	private ImageView delBt;

	/**
	 * Passed on unchanged to the edit screen.
	 */
	public long shopId = 0;
	
	private int index;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set once any photo is deleted; decides what onBackPressed returns.
	 */
	private boolean isChange = false;
	/**
	 * Index of the page on screen, kept current by setIndexPosition and used as the index to
	 * delete.
	 */
	private int currentPosition = 0;

	private ArrayList<String> pathList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		it = getIntent();
		shopId = it.getLongExtra("shopId", 0);
		pathList = (ArrayList<String>) it.getSerializableExtra(PATHS);
		if(pathList==null || pathList.size() < 1){
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		currentTv = (TextView)findViewById(R.id.tv_current_pic);
		viewPager = (HackViewPager) findViewById(R.id.viewPager);
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeLisnter);
		// index keeps its default of 0 here, so the pager opens on the first photo, matching the
		// "1" written to the counter below.
		viewPager.setCurrentItem(index);
		pageChangeLisnter.onPageSelected(index);
		currentTv.setText("1");
		
		totalTv = (TextView)findViewById(R.id.tv_total_pic);
		totalTv.setText("/"+pathList.size());
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText("小票预览");
		findViewById(R.id.bt_show_del).setOnClickListener(this);
		findViewById(R.id.bt_show_save).setOnClickListener(this);
	}


	/**
	 * Starts this screen for a result; context must be an Activity, because the call casts it to
	 * one.
	 */
	public static void startShowPhoto(Context context, long shopId, ArrayList<String> paths, int code) {
		Intent its = new Intent(context, ShowPhotoActivity.class);
		its.putExtra("shopId", shopId);
		its.putExtra(PATHS, paths);
		((Activity) context).startActivityForResult(its, code);
	}

	/**
	 * Ignores negative positions; otherwise stores the position and shows it one-based, so page 0
	 * reads 1.
	 */
	private void setIndexPosition(int position) {
		if (position >= 0) {
			currentPosition = position;
			currentTv.setText(String.valueOf((position+1))); 
		}
	}

	private OnPageChangeListener pageChangeLisnter = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setIndexPosition(position);
		}

		@Override
		public void onPageScrolled(int pageIndex, float moveOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.bt_show_save:
			EditReceiptActivity.startThisActivity(this, shopId, pathList, RESULT_EDIT_RECIEPT);
			break;
		case R.id.bt_show_del:
			if (pathList != null && pathList.size() > 0) {
				// Deletes the photo on screen; emptying the list goes straight back, which returns
				// the empty list with RESULT_OK because isChange is now set.
				pathList.remove(currentPosition);
				isChange = true;
				if(pathList.size()==0) {
					onBackPressed();
					break;
				}
				// Otherwise the pager steps back one page, clamped at 0: deleting page 0 of three
				// stays on page 0, and deleting page 2 moves to page 1.
				int ps = (currentPosition -1);
				// Clearing the container and answering POSITION_NONE from getItemPosition make the
				// pager build every page again from the shortened list.
				adapter.parentGroup.removeAllViews();
				adapter.notifyDataSetChanged();
				viewPager.setCurrentItem(ps >= 0 ? ps : 0);
				totalTv.setText("/"+pathList.size());
				// Called directly so the counter updates even when the selected page index does
				// not change.
				pageChangeLisnter.onPageSelected(ps >= 0 ? ps : 0);
			}
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setIndexPosition(index);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The edit screen finished successfully, so the finish flag tells the caller to close as
		// well.
		if(resultCode == RESULT_OK && requestCode == RESULT_EDIT_RECIEPT) {
			Intent in= new Intent();
			in.putExtra("finish", true);
			setResult(RESULT_OK, in);
			finish();
		}
	}
	

	@Override
	public void onBackPressed() {
		// Unchanged lists return RESULT_CANCELED. Otherwise the edited list is put back into
		// the start intent under the same key.
		if(!isChange) {
			setResult(RESULT_CANCELED);
		}else{
			it.putExtra(PATHS, pathList);
			setResult(RESULT_OK, it);
		}
		finish();
	}
	
	/**
	 * Loads at exact view size with memory and disk caching, honours EXIF rotation, and decodes to
	 * RGB_565, which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public class ImagePagerAdapter extends PagerAdapter {
		
		public ViewGroup parentGroup;
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The container is kept so the delete handler can clear all pages.
			parentGroup = container;
			PhotoView imageView = new PhotoView(ShowPhotoActivity.this);
			imageView.setProgressColor(getResources().getColor(R.color.image_default_bg));
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Paths are local files, so the loader gets a file URI; the view's own progress
			// listener drives its progress display.
			imageLoader.displayImage("file://"+pathList.get(position), imageView, options, null, imageView.getImageProgressListener());
			imageView.setTag(pathList.get(position));
			container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With a single page left, its view is not removed from the container.
			if (getCount() > 1) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
