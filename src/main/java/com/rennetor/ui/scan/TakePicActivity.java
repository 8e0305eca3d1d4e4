/*
 * Runs a camera screen that captures a photo, lets the user tune its brightness and contrast,
 * saves each accepted result as a JPEG, and hands the collected file paths to EditReceiptActivity.
 * A capture stops and discards the live CameraPreview and switches the layout into a review mode.
 * Deleting, resetting, going back, or cancelling an edit or album pick rebuilds the preview and
 * returns to camera mode. Saved paths build up in pathList, whose size drives the album thumbnail
 * label. Photos picked from the album are compressed on a worker thread and handed back through
 * updateHandler, which also runs the tip animation and a repeating autofocus loop.
 */
package com.rennetor.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.ui.seller.SelectPicActivity;
import com.rennetor.ui.view.CameraPreview;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TakePicActivity  extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

	private static final float MIN_BRIGHTNESS = -50;
	private static final float MAX_BRIGHTNESS = 100;
	private ImageView takePicBt,delBt,flashSwitchBt,showIv;
    public static final String RECIEPT_BRAND_LIST_CACHE_KEY = "recieptBrandListCacheKey";
	/**
	 * Flash states; each tap on the flash button steps off to on, on to auto, and auto back to
	 * off.
	 */
	private static final int STATUS_ON = 1;
	private static final int STATUS_OFF = 2;
	private static final int STATUS_AUTO = 3;
	private CameraPreview mPreview;
	private TextView ablumBt;
	private FrameLayout albumFl;
	private LinearLayout tipLayout = null;
	/**
	 * Copied from pathList's size by setPicBox; the album label shows it as picNum/(picNum + 1).
	 */
	private int picNum = 0;
	/**
	 * Absolute paths of JPEGs written by savePic, in save order; ShowPhotoActivity can hand back a
	 * replacement list.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Request codes; the album picker uses the literal 25 instead of a constant.
	 */
	private static final int RESULT_EDIT_RECIEPT = 0;
	private static final int RESULT_SHOW_PHOTO = 1;
	/**
	 * True while a captured photo is under review; onBackPressed uses it to return to the camera
	 * instead of leaving.
	 */
	boolean isResizePicView = false;
	private RelativeLayout previewLayout;
	private long shopId = 0;
	/**
	 * Rotated capture that every brightness/contrast render starts from; it is never modified
	 * itself.
	 */
	private Bitmap previewBitmap = null;
	private SeekBar lightBar,duibiBar;
	private TextView resetTv,saveTv;
	/**
	 * Current colour adjustment, updated by the matching bar; each render reads both, so one bar's
	 * change keeps the other's last value.
	 */
	private float brightness,contrast;
	private View showLayout;
	/**
	 * Starts off, matching the closed-flash icon set in initView.
	 */
	private int flashStatus = STATUS_OFF;
	/**
	 * Handler message codes; 130 is a literal used for the album compression result.
	 */
	private static int TAKE_PIC_TIP = 43;
	private static int HANDLER_AUTO_FOCUS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_take_pic);
		// A missing extra leaves shopId at 0.
		shopId = this.getIntent().getLongExtra("shopId", 0);
		initView();
	}

	private void initView() {
		resetTv = (TextView) this.findViewById(R.id.bt_reset);
		resetTv.setOnClickListener(this);
		
		this.findViewById(R.id.iv_from_ablum).setOnClickListener(this);
		saveTv = (TextView) this.findViewById(R.id.bt_save);
		saveTv.setOnClickListener(this);
		delBt = (ImageView) this.findViewById(R.id.bt_del);
		delBt.setOnClickListener(this);
		showIv = (ImageView) this.findViewById(R.id.iv_showpic);
		albumFl = (FrameLayout) this.findViewById(R.id.frame_album);
		
		tipLayout = (LinearLayout) this.findViewById(R.id.layout_take_pic_tip);
		previewLayout = (RelativeLayout) this.findViewById(R.id.previewLayout);
		showLayout = this.findViewById(R.id.show_iv_layout);
		
		lightBar = (SeekBar) this.findViewById(R.id.seek_bar_hightlight);
		duibiBar = (SeekBar) this.findViewById(R.id.seek_bar_duibi);
		lightBar.setOnSeekBarChangeListener(this);
		duibiBar.setOnSeekBarChangeListener(this);

		this.findViewById(R.id.tv_reset).setOnClickListener(this);
		
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.relative_take_pic);
		// Moves this layout to the end of its parent's child list so it draws above its siblings.
		rl.bringToFront();
		
		flashSwitchBt = (ImageView) this.findViewById(R.id.takepic_flashBtn);
		flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_close);
		flashSwitchBt.setOnClickListener(this);
		
		takePicBt = (ImageView) this.findViewById(R.id.bt_take_pics);
		takePicBt.setOnClickListener(this);
		ablumBt = (TextView) this.findViewById(R.id.bt_ablum);
		// With no photos yet this reads "0/1".
		ablumBt.setText(picNum + "/" + (picNum + 1));
		ablumBt.setOnClickListener(this);
		
		this.findViewById(R.id.takepic_backBtn).setOnClickListener(this);
		// Starts the tip animation two seconds after the views are set up.
		updateHandler.sendEmptyMessageDelayed(TAKE_PIC_TIP, 2000);
	}
	
	/**
	 * Used both when entering review mode and by the "tv_reset" button to restore the default
	 * adjustment.
	 */
	private void initPreviewImg(){
		if(previewBitmap != null){
			initSeekBar();
			// Zeroing first makes these calls real changes, so each one fires onProgressChanged:
			// light 1 gives brightness -49, then contrast 100 gives (100 + 100) / 128 = 1.5625,
			// and the second render uses both.
			lightBar.setProgress(1);
			duibiBar.setProgress(100);
			
		}
	}
	
	private void initSeekBar(){
		lightBar.setProgress(0);
		duibiBar.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_take_pics:
			// The dialog is dismissed inside the picture callback, on success or failure.
			showProgressDialog("正在生成照片...");
			takePic();
			break;
		case R.id.bt_save:
			// Saving first puts the current adjusted photo into pathList before the list is passed
			// on.
			savePic();
			EditReceiptActivity.startThisActivity(TakePicActivity.this,shopId,pathList,
					RESULT_EDIT_RECIEPT);
			break;
		case R.id.bt_del:
			// Delete returns to the camera without calling savePic, so the adjusted image is
			// dropped.
			createCameraPreview();
			showPreviewView();
			break;
		case R.id.bt_ablum:
			if (pathList != null && pathList.size() > 0) {
				ShowPhotoActivity.startShowPhoto(this, shopId, pathList,
						RESULT_SHOW_PHOTO);
			}
			break;
		case R.id.bt_reset:
			// Reset keeps the current photo and returns to the camera for another shot.
			savePic();
			createCameraPreview();
			showPreviewView();
			break;
		case R.id.iv_from_ablum:
			// 25 must match the request code handled in onActivityResult.
			SelectPicActivity.startSelectPicActivity(this, 25);
			break;
		case R.id.tv_reset:
			initPreviewImg();
			break;
		case R.id.takepic_backBtn:
			this.onBackPressed();
			break;
		case R.id.takepic_flashBtn:
			switch (flashStatus) {
			case STATUS_ON:
				flashStatus = STATUS_AUTO;
				break;
			case STATUS_OFF:
				flashStatus= STATUS_ON;
				break;
			case STATUS_AUTO:
				flashStatus = STATUS_OFF;
				break;
			default:
				break;
			}
			setFlash(flashStatus);
			break;
		}
	}

	/**
	 * Writes the adjusted image as a quality-100 JPEG named with the current millisecond time,
	 * then records its path; nothing happens when no adjusted image is pending.
	 */
	private void savePic() {
		if(previewResultBitmap != null){
			String name = "glammap_" + System.currentTimeMillis() + ".jpg";
			File fs = new File(Global.PHOTO_PATH,name);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fs);
				previewResultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// Clearing it means a second savePic call writes nothing until a new adjustment is
				// rendered.
				previewResultBitmap = null;
				pathList.add(fs.getAbsolutePath());
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, the path is not added and the adjusted bitmap
				// stays pending.
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Does nothing without a live preview; onPreviewReady calls it again so the chosen mode
	 * reaches each newly built preview.
	 */
	private void setFlash(int status){
        if(mPreview!=null){
            Camera.Parameters parameters=mPreview.getParameters();
            switch (status) {
			case STATUS_ON:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_open);
				break;
			case STATUS_OFF:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_close);
				break;
			case STATUS_AUTO:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
				break;
			default:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
				break;
			}
            mPreview.setParameters(parameters);
        }
    }
	
	/**
	 * Capture is asynchronous: the callback decodes the JPEG data at a 640 limit, rotates it 90
	 * degrees, stops the camera and enters review mode.
	 */
	private void takePic() {
		mPreview.takePicture(new Camera.PictureCallback() {
			
			public void onPictureTaken(byte[] data, Camera camera) {
				Bitmap bit = null;
				try{
					bit = Utils.getOptionBitmap(data, 640);
					previewBitmap = Utils.rotationBitmap(bit, 90);
					dismissDialog();
					// The camera preview is torn down during review; leaving review goes through
					// createCameraPreview to get a new one.
					stopCameraPreview();
					showIv.setImageBitmap(previewBitmap);
					showResizePicView();
				}catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}finally{
					// The intermediate decode is recycled whether or not the later steps
					// succeeded.
					if(bit != null && !bit.isRecycled()){
						bit.recycle();
					}
				}
			}
		});
	}

	/**
	 * Hides the capture controls and shows the photo with save, reset and delete, then renders the
	 * default adjustment through initPreviewImg.
	 */
	private void showResizePicView() {
		isResizePicView = true;
		if (isResizePicView) {
			findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
			findViewById(R.id.layout_zheyan).setVisibility(View.GONE);
			resetTv.setVisibility(View.VISIBLE);
			saveTv.setVisibility(View.VISIBLE);
			flashSwitchBt.setVisibility(View.GONE);
			showIv.setVisibility(View.VISIBLE);
			takePicBt.setVisibility(View.INVISIBLE);
			delBt.setVisibility(View.VISIBLE);
			albumFl.setVisibility(View.INVISIBLE);
			showLayout.setVisibility(View.VISIBLE);
			initPreviewImg();
		} else {
			findViewById(R.id.layout_zheyan).setVisibility(View.VISIBLE);
			takePicBt.setVisibility(View.VISIBLE);
			flashSwitchBt.setVisibility(View.VISIBLE);
			showIv.setVisibility(View.GONE);
			showIv.setImageDrawable(null);
			resetTv.setVisibility(View.GONE);
			saveTv.setVisibility(View.GONE);
			delBt.setVisibility(View.GONE);
			showLayout.setVisibility(View.GONE);
			if (pathList != null && pathList.size() > 0) {
				findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
				albumFl.setVisibility(View.VISIBLE);
				setPicBox();
			} else {
				findViewById(R.id.iv_from_ablum).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Back to camera mode: the review image is cleared, and the album thumbnail replaces the album
	 * picker only once at least one photo is saved.
	 */
	private void showPreviewView() {
		isResizePicView = false;
		findViewById(R.id.layout_zheyan).setVisibility(View.VISIBLE);
		takePicBt.setVisibility(View.VISIBLE);
		flashSwitchBt.setVisibility(View.VISIBLE);
		showIv.setVisibility(View.GONE);
		showIv.setImageDrawable(null);
		resetTv.setVisibility(View.GONE);
		saveTv.setVisibility(View.GONE);
		delBt.setVisibility(View.GONE);
		showLayout.setVisibility(View.GONE);
		if (pathList != null && pathList.size() > 0) {
			findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
			albumFl.setVisibility(View.VISIBLE);
			setPicBox();
		} else {
			findViewById(R.id.iv_from_ablum).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(final int req, int res, Intent intent) {
		super.onActivityResult(req, res, intent);
		if (res == RESULT_OK) {
			if (req == RESULT_EDIT_RECIEPT) {
				// A completed edit ends this screen too and passes success on to whoever started
				// it.
				setResult(RESULT_OK);
				finish();
			} else if (req == RESULT_SHOW_PHOTO) {
				if (intent != null) {
					boolean isFinish = intent.getBooleanExtra("finish", false);
					if (isFinish) {
						finish();
					} else {
						// The viewer may have removed photos, so its list replaces pathList; an
						// empty result hides the album frame.
						pathList = (ArrayList<String>) intent.getSerializableExtra("paths");
						if (pathList != null && pathList.size() > 0) {
							setPicBox();
						}else{
							albumFl.setVisibility(View.INVISIBLE);
						}
					}
				}
            }else if(req == 25){
            	if(intent != null){
            		final ArrayList<String> pics = intent.getStringArrayListExtra("list");
            		if(pics != null && pics.size() > 0){
            			showProgressDialog("正在处理图片...");
            			// Compression runs off the main thread; message 130 tells the handler to
            			// open the editor with the results.
            			new Thread(){
            				public void run() {
            					if (pics != null && pics.size() > 0 ) {
            						// A fresh list per pick, so earlier album picks are not
            						// resent.
            						images = new ArrayList<String>();
            						for (int i = 0; i < pics.size(); i++) {
            							String pic = FileUtil.getComp(pics.get(i), 640);
            							images.add(pic);
            						}
            					}
            					updateHandler.sendEmptyMessage(130);
            				};
            			}.start();
            		}
            	}
            }
		} else {
			if(req == RESULT_EDIT_RECIEPT){
				createCameraPreview();
				showPreviewView();
			}else if(req == 25){
				createCameraPreview();
				showPreviewView();
			}
		}
	}
	
	ArrayList<String> images = null;

	/**
	 * With 2 saved paths the album button shows "2/3" over a thumbnail of the latest
	 * previewBitmap; with none it is plain white with "0/1" and its container hidden.
	 */
	private void setPicBox() {
		picNum = pathList.size();
		if (picNum > 0) {
			BitmapDrawable bd = new BitmapDrawable(getResources(), previewBitmap);
			ablumBt.setBackgroundDrawable(bd);
			ablumBt.setTextColor(Color.WHITE);
			ablumBt.setText(picNum + "/" + (picNum + 1));
			findViewById(R.id.bt_ablum_lay).setVisibility(View.VISIBLE);
		} else {
			ablumBt.setBackgroundColor(Color.WHITE);
			ablumBt.setTextColor(getResources().getColor(R.color.color_666666));
			ablumBt.setText("0/1");
			findViewById(R.id.bt_ablum_lay).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Ends the self-rescheduling autofocus loop before the bitmaps are released.
		updateHandler.removeMessages(HANDLER_AUTO_FOCUS);
		if(previewBitmap != null && !previewBitmap.isRecycled()){
			previewBitmap.recycle();
		}
		if(previewResultBitmap != null && !previewResultBitmap.isRecycled()){
			previewResultBitmap.recycle();
		}
		previewBitmap = null;
		previewResultBitmap = null;
		super.onDestroy();
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TAKE_PIC_TIP) {
				// Slides the tip up by its own height plus 30dp while shrinking it to 60%, and
				// keeps that end state.
				int tipTop = tipLayout.getBottom();
				Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f
						, tipLayout.getLeft(),tipTop-tipLayout.getHeight() - DensityUtil.dip2px(30));
				translateAnimation.setDuration(600);
				translateAnimation.setFillEnabled(true);
				translateAnimation.setFillAfter(true);
				
				ScaleAnimation  scaleAnimation = new ScaleAnimation(1.0f, 0.6f,1.0f,0.6f,
						Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,3.2f);
				scaleAnimation.setFillEnabled(true);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setDuration(500);
				
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(translateAnimation);
				set.addAnimation(scaleAnimation);
				set.setFillEnabled(true);
				set.setFillAfter(true);
				
				tipLayout.setAnimation(set);
				tipLayout.startAnimation(set);
			}else if (msg.what == HANDLER_AUTO_FOCUS) {
                if(mPreview != null){
                	mPreview.autoFocus();
                }
                // Repeats every three seconds until the messages are removed, trying focus only
                // while a preview exists.
                updateHandler.sendEmptyMessageDelayed(HANDLER_AUTO_FOCUS, 3000);
            }else if(msg.what == 130){
            	// Opens the editor only if the worker produced a list.
            	dismissDialog();
            	if(images != null){
            		EditReceiptActivity.startThisActivity(TakePicActivity.this,
            				shopId,images,RESULT_EDIT_RECIEPT);
            	}
            }
		};
	};

	/**
	 * The context must be an Activity, since the result is requested through a cast.
	 */
	public static void startTakePic(Context c,long shopId,int code){
		Intent it=new Intent(c, TakePicActivity.class);
        it.putExtra("shopId", shopId);
        ((Activity) c).startActivityForResult(it, code);
	}
	
	@Override
	public void onBackPressed() {
		// In review mode, back discards the shown photo and reopens the camera.
		if(isResizePicView){
			createCameraPreview();
			showPreviewView();
		}else{
			super.onBackPressed();
		}
	}
	private Bitmap previewResultBitmap = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the camera is held only while the screen is in the foreground.
		createCameraPreview();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopCameraPreview();
	}
	
	
	private void createCameraPreview(){
		// Does nothing while a preview already exists, so the several callers can call it freely.
		if(mPreview == null){
			mPreview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
			ViewGroup.LayoutParams previewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Index 0 puts the preview beneath the other children of previewLayout.
			previewLayout.addView(mPreview, 0, previewLayoutParams);
			mPreview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPreview.autoFocus();
					// Each touch event asks for focus; returning false leaves the event
					// unconsumed.
					return false;
				}
			});
			
			mPreview.setOnPreviewReady(new CameraPreview.PreviewReadyCallback() {
				@Override
				public void onPreviewReady() {
					setFlash(flashStatus);
					// Removing pending messages first means a rebuilt preview does not start a
					// second autofocus loop.
					updateHandler.removeMessages(HANDLER_AUTO_FOCUS);
					updateHandler.sendEmptyMessage(HANDLER_AUTO_FOCUS);
				}
			});
		}
	}
	
	private void stopCameraPreview(){
		if(mPreview != null){
			mPreview.stop();
			previewLayout.removeView(mPreview);
			// Nulling it lets createCameraPreview build a new preview and makes setFlash a no-op
			// meanwhile.
			mPreview = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Progress 0 set in code never recomputes the image, so initSeekBar can zero both bars
		// without rendering anything.
		if(progress != 0 || fromUser){
			if(bar == duibiBar){
				// Progress 0 gives 100/128 ≈ 0.78 and 100 gives 1.5625.
				contrast = (float) ((progress + 100) / 128.0);
			}else if(bar == lightBar){
				// Works out to MIN_BRIGHTNESS + progress, so progress 50 gives an offset of 0.
				brightness = MIN_BRIGHTNESS + (float)progress / 100 * 100;
			}
			if(previewBitmap != null){
				// A new RGB_565 bitmap is made on each change and becomes the image savePic
				// writes.
				previewResultBitmap = Bitmap.createBitmap(previewBitmap.getWidth(),previewBitmap.getHeight(),Bitmap.Config.RGB_565);
				ColorMatrix cMatrix = new ColorMatrix();
				// Each colour channel becomes contrast × value + brightness; for example, red 100
				// at contrast 1.5625 and brightness -49 gives 107.25. Alpha is only scaled.
				cMatrix.set(new float[]{
						contrast,0,0,0, brightness,
						0, contrast, 0, 0, brightness,
						0, 0, contrast, 0, brightness, 
						0, 0, 0, contrast, 0});
				Paint paint = new Paint();
				ColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
				paint.setColorFilter(colorFilter);
				Canvas canvas = new Canvas(previewResultBitmap);
				canvas.drawBitmap(previewBitmap, 0, 0, paint);
				showIv.setImageBitmap(previewResultBitmap);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
