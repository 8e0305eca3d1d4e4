/*
 * Shows a full-screen, swipeable gallery of the images whose paths arrive in the launch Intent,
 * opening at a given start index. onCreate reads "pathList" and "index" and finishes at once if
 * the list is missing or empty; otherwise it builds the pager and the page counter. The inner
 * adapter creates one zoomable PhotoView per page and has the image loader fill it. Each page
 * change goes through setIndexPosition, which keeps a "current/total" label and currentPosition up
 * to date. Tapping a photo or the back button closes the screen.
 */
package com.rennetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.ui.view.HackViewPager;
import com.rennetor.ui.view.photoview.PhotoView;
import com.rennetor.ui.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BigPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImagePagerAdapter adapter;
    private HackViewPager viewPager;
    private TextView pic_num;
    private ArrayList<String> imageList = new ArrayList<String>();
    private int currentPosition = 0;
    /**
     * Only onPageSelected does any work, so the counter follows the page that has settled, not
     * each scroll step.
     */
    private ViewPager.OnPageChangeListener pageChangeLisnter = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setIndexPosition(position);
        }

    };
    /**
     * Images are decoded without scaling (ImageScaleType.NONE), kept in the memory and disc
     * caches, and rotated by their EXIF data. RGB_565 uses two bytes per pixel instead of the four
     * of ARGB_8888, which matters for large unscaled photos.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Any message sent here resets the counter to the launch index held in index, whatever the
     * message contains.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setIndexPosition(index);
        }
    };
    /**
     * Start page from the "index" extra, 0 when the extra is absent.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringArrayListExtra returns null when the extra is missing; the check below
            // catches that case.
            imageList = intent.getStringArrayListExtra("pathList");
            index = intent.getIntExtra("index", 0);
        }
        // A missing or empty list ends the activity before any view is looked up, so the adapter
        // always has at least one page.
        if (imageList == null || imageList.size() == 0) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        viewPager = (HackViewPager) findViewById(R.id.viewPager);
        pic_num = (TextView) findViewById(R.id.pic_num);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeLisnter);
        viewPager.setCurrentItem(index);
        // Calls the listener directly so the counter shows the start page straight away, e.g.
        // index 2 of 5 paths shows "3/5".
        pageChangeLisnter.onPageSelected(index);
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void initData() {
        if (imageList.size() > 0) {
            pic_num.setVisibility(View.VISIBLE);
        } else {
            pic_num.setVisibility(View.GONE);
        }
    }

    /**
     * position is zero-based and the label is one-based: position 0 of 4 images reads "1/4".
     */
    private void setIndexPosition(int position) {
        pic_num.setText((position + 1) + "/" + imageList.size());
        currentPosition = position;
    }

    /**
     * @param context
     * @param pathList 图片地址列表
     * @param index 初始位置
     */
    public static void startBigPhotoActivity(Context context, ArrayList<String> pathList, int index) {
        Intent intent = new Intent(context, BigPhotoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pathList", pathList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is removed from the container only when more than one image exists;
            // with a single image its one PhotoView stays attached.
            if (getCount() > 1) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {// 载入图片进去，用ImageView就行
            // A new PhotoView is built for every page the pager asks for. Its own progress
            // listener is handed to displayImage so it can draw load progress in the
            // image_default_bg colour.
            final PhotoView imageView = new PhotoView(BigPhotoActivity.this);
            imageView.setProgressColor(getResources().getColor(R.color.image_default_bg));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 显示image
            imageLoader.displayImage(imageList.get(position), imageView, options, null,
                    imageView.getImageProgressListener());
            // The view must be added to the container before it is returned, because
            // isViewFromObject matches the page object to that same view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A single tap on the photo closes the gallery, like the back button.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            return imageView;
        }

    }

}
