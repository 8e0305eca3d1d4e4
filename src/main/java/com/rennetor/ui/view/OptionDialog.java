/*
 * Builds pop-up windows for the app's screens. Most helpers go through CustomDialog.Builder, show
 * the dialog, then read the display width through the Activity's window and resize it, so callers
 * must pass an Activity as context or the cast throws ClassCastException. The showNewDialog family
 * inflates dialog_new_layout, puts a body view in view_contain and hides the title or buttons
 * whose text is empty; showBuyTip and showShareView build on it. showGlodView stands apart: it
 * adds a full-screen gold animation straight to the WindowManager and removes it when the
 * animation ends.
 */
package com.rennetor.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.entity.CouponInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.third.UmengHelper;
import com.rennetor.ui.activity.MainActivity;
import com.rennetor.ui.privilege.NewPrivilegeActivity;
import com.rennetor.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build and show CustomDialog instances at 4/5 of the screen width. mdialog
 * holds the dialog last shown by several helpers; the close icons and buttons the helpers wire up
 * dismiss their own dialog, whichever dialog mdialog holds by then.
 */
public class OptionDialog {
	
	/**
	 * Set by the constructor, so it holds the instance however it was made; only instance() reads
	 * it.
	 */
	private static OptionDialog optionDialog = null;
	/**
	 * Overwritten by showNewDialog, both showSimpleNewDialog variants, showSimpleCustomDialog,
	 * showBuyTip and the share prompt. The first four set it to null on entry, so if creating the
	 * dialog throws, it stays null rather than pointing at an older dialog.
	 */
	public static Dialog mdialog = null;

	private  OptionDialog() {
		optionDialog = this;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static OptionDialog instance() {
		if (optionDialog == null) {
			optionDialog = new OptionDialog();
		}
		return optionDialog;
	}

	
	
	/**
	 * Shows a dialog with a title, a message and only a positive button, and returns it already
	 * showing without storing it in mdialog; okClickListner goes to the builder unchanged, so
	 * whether a click also closes the dialog is up to CustomDialog.
	 */
	public static Dialog showOneButtonDialog(Context context, String title,
			String msg, String ok, DialogInterface.OnClickListener okClickListner) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(title).setMessage(msg)
				.setPositiveButton(ok, okClickListner);
		Dialog alertDialog = customBuilder.create();
		alertDialog.show();
		// The size is set on the dialog's own window after show(); the integer math multiplies
		// before dividing, so a width of 1080 gives 864 and 1001 gives 800, with height wrapping
		// the content.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels; 
		alertDialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
		return alertDialog;
	}
	
	
	 public static  Dialog showSingleDialog(Context context, String title,String msg,String ok, String cancel,DialogInterface.OnClickListener okClickListner,DialogInterface.OnClickListener cancelClickListner)
	 {
		    
		 	CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
	        customBuilder.setTitle(title).setMessage(msg).setNegativeButton(cancel, cancelClickListner).setPositiveButton(ok, okClickListner);
	        Dialog alertDialog =customBuilder.create();
	        // Touches outside the window do not cancel this dialog, so a tap outside leaves it
	        // open.
	        alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
	      
	        DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			alertDialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
			return alertDialog;
	 }
	 
	/**
	 * Like showSingleDialog, but the body is contentView instead of a message, and taps outside
	 * keep their default behaviour.
	 */
	public static  Dialog showCustomViewDialog(Context context, String title, View contentView, String ok, String cancel, DialogInterface.OnClickListener okClickListner,DialogInterface.OnClickListener cancelClickListner)
	 {
		    
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
	        customBuilder.setTitle(title).setContentView(contentView).setNegativeButton(cancel, cancelClickListner).setPositiveButton(ok, okClickListner);
	        Dialog alertDialog =customBuilder.create();
	        alertDialog.show();
	        DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			alertDialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
			return alertDialog;
	 }
	
	/**
	 * Passes null for the title and for both button texts and listeners. The dialog is returned
	 * but not kept in mdialog, so callers such as showCouponTimeDialog must hold on to it to
	 * dismiss it.
	 */
	public static  Dialog showSimpleViewDialog(Context context,View contentView)
	 {
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
	        customBuilder.setTitle(null).setContentView(contentView).setNegativeButton(null, null).setPositiveButton(null, null);
	        Dialog alertDialog =customBuilder.create();
	        alertDialog.show();
	        DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			alertDialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
			
			return alertDialog;
	 }
	
	
	/**
	 * Shares through UmengHelper. pref.data.share_daily stores the day a share was last started
	 * from the prompt, as the digits yyyyMMdd read as a long, so a later day is always a larger
	 * number. If the stored day is today or later, the share starts at once and null is returned.
	 * Otherwise the server is asked for a description to show in a prompt first.
	 */
	public static Dialog showShareView(final Context context,final String title,final String content,final String url,final SocializeListeners.SnsPostListener listener)
	 {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final long today = Long.valueOf(sdf.format(new Date(System.currentTimeMillis())));
		// The default of 0 is below any real day, so the first call always goes to the server.
		long share_daily = UserPrefManager.getPrefLong("pref.data.share_daily", 0);
		if(share_daily>=today){
			UmengHelper.instance()
			.initShare((Activity) context,title,content,url, listener)
			.share();
			return null;
			
		}else{
			
		
		GApp.instance()
				.getWtHttpManager()
				.getShareDaily(new UICallBack() {

					@Override
					public void onNetError(int code, String msg, int what, int ext) {

					}

					@Override
					public void onSuccessful(ResultData data, int what, int ext) {
						// If parsing fails or the field is missing, description keeps its starting
						// empty string. The prompt appears only when StringUtil.isEmptyString
						// reports description as non-empty; otherwise nothing is shown or shared.
						if(data!=null&&data.isSuccess()){
							String description  ="";
							try {
								JSONObject dataObj = new JSONObject(data.getDataStr()).optJSONObject("data");
								if (dataObj != null) {
									description = dataObj.optString("description");
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if(!StringUtil.isEmptyString(description)){
								// Any dialog still held in mdialog is dismissed first, so the
								// prompt is not shown on top of it.
								if(mdialog!=null){
									mdialog.dismiss();
								}
								// One-element array, so the click listener, which is built before
								// the prompt exists, can dismiss the prompt after
								// showSimpleNewDialog returns.
								final Dialog[] prompt = new Dialog[1];
								mdialog = prompt[0] = showSimpleNewDialog(context, description, "分享", "立即分享", null, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										prompt[0].dismiss();
										UmengHelper.instance()
										.initShare((Activity) context,title,content,url, listener)
										.share();
										// The day is stored only when the share is started from
										// this button; closing the prompt by its icon leaves the
										// day unchanged, so the prompt shows again on the next
										// call.
										UserPrefManager.setPrefLong("pref.data.share_daily", today);
									}
								}, null);
								
							}

						}
					}
				}, 33);
		// Returns mdialog as it stands now; the prompt is assigned to it only when the response
		// arrives, after this return.
		return mdialog;
		}
	 }
	
	 /**
	  * view is added centred in view_contain and must not already have a parent, since addView
	  * rejects a child that has one. The title, ok and cancel views are hidden when their text is
	  * empty, yet the listeners are attached either way. The ok and cancel listeners are set
	  * straight on the buttons, so those buttons do not close the dialog unless the caller's
	  * listener does.
	  */
	 public static  Dialog showNewDialog(Context context, View view, String title,String ok, String cancel,OnClickListener okClickListner,OnClickListener cancelClickListner)
	 {
		 // Cleared here and reassigned once the dialog is created.
		 mdialog = null;
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_new_layout, null);
		    LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.view_contain);
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;
			linearLayout.addView(view, params1);
			// The close listener is built before the dialog exists, so it reaches the dialog
			// through this array, which is filled in once the dialog is created.
			final Dialog[] shown = new Dialog[1];
			
		    TextView titleTv = (TextView) contentView.findViewById(R.id.tv_dialog_title);  
		    TextView okBt = (TextView) contentView.findViewById(R.id.tv_dialog_ok); 
		    TextView noBt = (TextView) contentView.findViewById(R.id.tv_dialog_no); 
		    ImageView ivclose= (ImageView) contentView.findViewById(R.id.iv_dialog_close);  
		    ivclose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the dialog this icon belongs to.
					shown[0].dismiss();
				}
			});
			if(StringUtil.isEmptyString(title)){
				titleTv.setVisibility(View.GONE);
			}else{
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
			
			
			if(StringUtil.isEmptyString(ok)){
				okBt.setVisibility(View.GONE);
			}else{
				okBt.setVisibility(View.VISIBLE);
				okBt.setText(ok);
			}
			okBt.setOnClickListener(okClickListner);
			
			if(StringUtil.isEmptyString(cancel)){
				noBt.setVisibility(View.GONE);
			}else{
				noBt.setVisibility(View.VISIBLE);
				noBt.setText(cancel);
			}
			
			noBt.setOnClickListener(cancelClickListner);
		    
		    // The builder gets no title or button texts of its own; all of them live in the
		    // inflated layout.
		    customBuilder.setTitle(null).setContentView(contentView).setNegativeButton(null, null).setPositiveButton(null, null);
		    mdialog =customBuilder.create();
		    // Filled before show(), so the close icon already has its dialog by the time it can be
		    // tapped.
		    shown[0] = mdialog;
		    mdialog.show();
		    DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			mdialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
		    return mdialog;
	 }
	 		
	 
	 /**
	  * Same as showNewDialog, except the body is a TextView built from the string text.
	  */
	 public static  Dialog showSimpleNewDialog(Context context, String text, String title,String ok, String cancel,OnClickListener okClickListner,OnClickListener cancelClickListner)
	 {
		    mdialog = null;
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_new_layout, null);
		    LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.view_contain);
		    // The body text uses size 14 in scaled pixels (the default unit of setTextSize) and
		    // color_333333, and is centred like showNewDialog's view.
		    TextView msg = new TextView(context);
		    msg.setText(text);
		    msg.setTextSize(14);
		    msg.setTextColor(context.getResources().getColor(R.color.color_333333));
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;
			linearLayout.addView(msg, params1);
			final Dialog[] shown = new Dialog[1];
			
		    TextView titleTv = (TextView) contentView.findViewById(R.id.tv_dialog_title);  
		    TextView okBt = (TextView) contentView.findViewById(R.id.tv_dialog_ok); 
		    TextView noBt = (TextView) contentView.findViewById(R.id.tv_dialog_no); 
		    ImageView ivclose= (ImageView) contentView.findViewById(R.id.iv_dialog_close);  
		    ivclose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shown[0].dismiss();
				}
			});
			if(StringUtil.isEmptyString(title)){
				titleTv.setVisibility(View.GONE);
			}else{
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
			
			
			if(StringUtil.isEmptyString(ok)){
				okBt.setVisibility(View.GONE);
			}else{
				okBt.setVisibility(View.VISIBLE);
				okBt.setText(ok);
			}
			okBt.setOnClickListener(okClickListner);
			
			if(StringUtil.isEmptyString(cancel)){
				noBt.setVisibility(View.GONE);
			}else{
				noBt.setVisibility(View.VISIBLE);
				noBt.setText(cancel);
			}
			
			noBt.setOnClickListener(cancelClickListner);
		    
		    customBuilder.setTitle(null).setContentView(contentView).setNegativeButton(null, null).setPositiveButton(null, null);
		    mdialog =customBuilder.create();
		    shown[0] = mdialog;
		    mdialog.show();
		    DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			mdialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
		    return mdialog;
	 }
	 
	 
	 /**
	  * Same as showSimpleNewDialog, except that the ok button gets the shape_green_border_bg2
	  * background with white text, and the close icon records the analytics event commitpayinfo_9
	  * before dismissing. Only the close icon closes the dialog by itself.
	  */
	 public static  Dialog showSimpleNewDialog2(final Context context, String text, String title,String ok, String cancel,OnClickListener okClickListner,final OnClickListener cancelClickListner)
	 {
		    mdialog = null;
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_new_layout, null);
		    LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.view_contain);
		    TextView msg = new TextView(context);
		    msg.setText(text);
		    msg.setTextSize(14);
		    msg.setTextColor(context.getResources().getColor(R.color.color_333333));
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;
			linearLayout.addView(msg, params1);
			final Dialog[] shown = new Dialog[1];
			
		    TextView titleTv = (TextView) contentView.findViewById(R.id.tv_dialog_title);  
		    TextView okBt = (TextView) contentView.findViewById(R.id.tv_dialog_ok); 
		    okBt.setBackgroundResource(R.drawable.shape_green_border_bg2);
		    okBt.setTextColor(context.getResources().getColor(R.color.white));
		    TextView noBt = (TextView) contentView.findViewById(R.id.tv_dialog_no); 
		    ImageView ivclose= (ImageView) contentView.findViewById(R.id.iv_dialog_close);  
		    ivclose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context,"commitpayinfo_9");
					shown[0].dismiss();
				}
			});
			if(StringUtil.isEmptyString(title)){
				titleTv.setVisibility(View.GONE);
			}else{
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
			
			
			if(StringUtil.isEmptyString(ok)){
				okBt.setVisibility(View.GONE);
			}else{
				okBt.setVisibility(View.VISIBLE);
				okBt.setText(ok);
			}
			okBt.setOnClickListener(okClickListner);
			
			if(StringUtil.isEmptyString(cancel)){
				noBt.setVisibility(View.GONE);
			}else{
				noBt.setVisibility(View.VISIBLE);
				noBt.setText(cancel);
			}
			
			noBt.setOnClickListener(cancelClickListner);
		    
		    customBuilder.setTitle(null).setContentView(contentView).setNegativeButton(null, null).setPositiveButton(null, null);
		    mdialog =customBuilder.create();
		    shown[0] = mdialog;
		    mdialog.show();
		    DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			mdialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
		    return mdialog;
	 }
	 
	 
	 
	 /**
	  * Both buttons dismiss this dialog.
	  */
	 public static void showBuyTip(final Context context,String msg)
	 {
		 TextView tv = new TextView(context);
		 tv.setText(msg);
		 tv.setTextColor(context.getResources().getColor(R.color.color_333333));
		 final Dialog[] shown = new Dialog[1];
		 // showNewDialog already stores the dialog in mdialog; this line also fills shown, which
		 // the click listeners read. Clicks are handled after this method returns, so shown[0] is
		 // set by then. The ok button then starts NewPrivilegeActivity, and cancel starts
		 // MainActivity with privilege.
		 mdialog = shown[0] = showNewDialog(context, tv, "提示", "我的特权劵", "更多特权", 
				 new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shown[0].dismiss();
						NewPrivilegeActivity.startNewPeivilegeActivity(context);
					}
				}, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shown[0].dismiss();
						MainActivity.startMainActivity(context, "privilege");
					}
				});
	 }
	 
	 
	 /**
	  * Does nothing when info is null. Otherwise it shows view_tip through showSimpleViewDialog,
	  * with fan in tv_content and info.user_text in tv_msg. The texts are set after the dialog is
	  * showing, which works because the dialog displays this same view instance. Tapping bt_close,
	  * or any part of contentView that does not take the click itself, dismisses the dialog.
	  */
	 public static void showCouponTimeDialog(Context context,String fan, CouponInfo info) {
			if (info != null) {
				View contentView = LayoutInflater.from(context).inflate(R.layout.view_tip, null);
				final Dialog dialog = showSimpleViewDialog(context, contentView);
				TextView tv = (TextView) contentView.findViewById(R.id.tv_content);
				tv.setText(fan);
				
				TextView tvInfo = (TextView) contentView.findViewById(R.id.tv_msg);
				tvInfo.setText(""+info.user_text);
				
				View btnClose = contentView.findViewById(R.id.bt_close);
				btnClose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				
				
				contentView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

		}
	 
	 /**
	  * Returns the WindowManager the animation view was added to. goldnum is capped at 20, so 35
	  * becomes 20 and 5 stays 5. The view is added at once but animated only after 300 ms, through
	  * a Handler bound to the calling thread's Looper, so the call must come from a thread that
	  * has one. When the animation ends, the view is removed, any exception from the removal is
	  * printed, and only then is listener told; listener may be null.
	  */
	 public static WindowManager showGlodView(final Context ctx,int goldnum, final MyGoldView.GoldAnimationListener listener) {

		 goldnum = goldnum>20?20:goldnum;
			DisplayMetrics dm = new DisplayMetrics();
			 final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);
			// The display-sized width and height are replaced below by FILL_PARENT. TYPE_PHONE
			// places the view in its own window above the app's window, and RGBA_8888 allows
			// transparent pixels.
			LayoutParams params = new WindowManager.LayoutParams(
			dm.widthPixels, dm.heightPixels);
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.CENTER;
			params.width = LayoutParams.FILL_PARENT;
			params.height =LayoutParams.FILL_PARENT;

			final MyGoldView animView = new MyGoldView(ctx, goldnum);
			animView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,dm.heightPixels));
			
			animView.addAnimationListener(new MyGoldView.GoldAnimationListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					if (listener != null) {
						listener.onAnimationStart(animation);
					}
				}
				
				@Override
				public void onAnimationEnd(Animator animation, View view) {
					try {
					if (windowManager != null) {
						windowManager.removeView(animView);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
						listener.onAnimationEnd(animation,view);
					}
					
				}
			});
			windowManager.addView(animView, params);
			new Handler().postDelayed(new Runnable() {

			@Override
				public void run() {
				animView.startAnimation();
				}
			}, 300);	
			return windowManager;
			}
	 
	 /**
	  * Shows contentView as the whole dialog, stores it in mdialog and returns it. No close icon
	  * or buttons are wired up here, so the caller has to dismiss it.
	  */
	 public static  Dialog showSimpleCustomDialog(Context context,View contentView)
	 {
		    mdialog = null;
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;
			
			
		    customBuilder.setTitle(null).setContentView(contentView).setNegativeButton(null, null).setPositiveButton(null, null);
		    mdialog =customBuilder.create();
		    mdialog.show();
		    DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels; 
			mdialog.getWindow().setLayout(screenWidth*4/5,LayoutParams.WRAP_CONTENT);
		    return mdialog;
	 }
	

}
