/*
 * Inflates one rush-buy advert view and fills its text fields from a formatted string. It also
 * runs a one-second timer that reports the current time, plus a stored offset, to a listener.
 * refreshDate looks up the child views the first time it needs them, then picks a layout by the
 * separator in the string: '@', '&', or none. The start flag is shared between the timer thread
 * and the Handler, and startTimer and endTimer switch it.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewManager {
	
	public static AdViewManager instance = null;
	
	public Context context = null;
	
	View root = null;
	View adView;
	View dateView;
	TextView hourTv1;
	TextView hourTv2;
	TextView minTv1;
	TextView minTv2;
	TextView secondTv1;
	TextView secondTv2;
	TextView statusTv;
	TextView titleTv;
	TextView dateTv;

	/**
	 * The start flag is written by startTimer and endTimer, and read on the timer thread and in
	 * the Handler.
	 */
	private int mflag = 0;
	long startServer = 0;
	Timer timer = null;
	private boolean start = false;
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds this
	 * object. On each tick it reports System.currentTimeMillis() plus the "pref.ad_timer" offset
	 * (default 0). For example, a time of 1,000,000 ms with an offset of 5,000 ms reports
	 * 1,005,000.
	 */
	Handler updateHandler =  new  Handler() {  
	    public  void  handleMessage(Message msg) {   
	    	if(start == false){
	    		return;
	    	}
	    	if(timerListener != null){
                long last = System.currentTimeMillis();
               	 last += PrefManager.getPrefLong("pref.ad_timer", 0);
                timerListener.OnTimer(last);
            }
	    }
	};
	
	public AdViewManager(Context ctx) {
		this.context = ctx;
		if(root == null){
			// Inflated without a parent, so the caller adds the view returned by getAdView to its
			// own layout.
			root =  LayoutInflater.from(context).inflate(R.layout.view_ad_rushbuy, null);
		}
	}
	
	public void refreshDate(String timeStr){
		// The views are looked up once and kept; an empty string changes nothing after that.
		if(root == null){
			return;
		}
		if(hourTv1 == null){
			hourTv1 = (TextView) root.findViewById(R.id.tv_rush_h1);
		}
		if(hourTv2 == null){
			hourTv2 = (TextView) root.findViewById(R.id.tv_rush_h2);
		}
		if(minTv1 == null){
			minTv1 = (TextView) root.findViewById(R.id.tv_rush_m1);
		}
		if(minTv2 == null){
			minTv2 = (TextView) root.findViewById(R.id.tv_rush_m2);
		}
		if(secondTv1 == null){
			secondTv1 = (TextView) root.findViewById(R.id.tv_rush_s1);
		}
		if(secondTv2 == null){
			secondTv2 = (TextView) root.findViewById(R.id.tv_rush_s2);
		}
		if(titleTv == null){
			titleTv = (TextView) root.findViewById(R.id.tv_rush_tip);
		}
		if(dateTv == null){
			dateTv = (TextView) root.findViewById(R.id.tv_rush_over_date);
		}
		if(statusTv == null){
			statusTv = (TextView) root.findViewById(R.id.tv_rush_status);
		}
		if(dateView == null){
			dateView = root.findViewById(R.id.view_date);
		}
		if(adView == null){
			adView = root.findViewById(R.id.view_ad);
		}
		if(!StringUtil.isEmptyString(timeStr)){
			adView.setBackgroundResource(R.drawable.icon_half_green_focus);
			// With at least two parts, the first is the title and the second the date. An empty
			// title shows the second part as plain status: "@Closed" splits into "" and "Closed".
			if(timeStr.contains("@")){
				dateView.setVisibility(View.GONE);//time View
				statusTv.setVisibility(View.GONE);
				dateTv.setVisibility(View.VISIBLE);
				titleTv.setVisibility(View.VISIBLE);
				String[] atTimeStr = timeStr.split("@");
				if(atTimeStr != null && atTimeStr.length >= 2){
					dateTv.setText(atTimeStr[1]);
					titleTv.setText(atTimeStr[0]);
					if(StringUtil.isEmptyString(atTimeStr[0])){
						dateView.setVisibility(View.GONE);
						statusTv.setVisibility(View.VISIBLE);
						dateTv.setVisibility(View.GONE);
						titleTv.setVisibility(View.GONE);
						statusTv.setText(atTimeStr[1]);
					}
				}
			}else if(timeStr.contains("&")){
				dateView.setVisibility(View.VISIBLE);
				statusTv.setVisibility(View.GONE);
				dateTv.setVisibility(View.GONE);
				titleTv.setVisibility(View.VISIBLE);
				String[] tt = timeStr.split("&");
				// A trailing '&' leaves a single part, so only the visibility changes.
				if(tt!=null && tt.length > 1){
					String ttstr1 = tt[0];
					String ttstr2 = tt[1];
					titleTv.setText(""+ttstr1);
					// Characters at indexes 0, 1, 3, 4, 6 and 7 go one to each digit view, so the
					// characters at indexes 2 and 5 are skipped as separators.
					if(ttstr2.length() >= 8){
						hourTv1.setText(ttstr2.substring(0, 1));
						hourTv2.setText(ttstr2.substring(1, 2));
						secondTv1.setText(ttstr2.substring(3, 4));
						secondTv2.setText(ttstr2.substring(4, 5));
						minTv1.setText(ttstr2.substring(6, 7));
						minTv2.setText(ttstr2.substring(7, 8));
					}
				}
			}else{
				dateView.setVisibility(View.GONE);
				statusTv.setVisibility(View.VISIBLE);
				dateTv.setVisibility(View.GONE);
				titleTv.setVisibility(View.GONE);
				statusTv.setText(timeStr);
				// Replaces the green background set above with grey for plain status text.
				adView.setBackgroundResource(R.drawable.icon_half_grey_normal);
			}
		}
	} 
	
	public View getAdView(){
		return root;
	}
	
	public interface TimerListener {  
        public void OnTimer(long time);  
    }
	
	 public AdViewManager.TimerListener timerListener;  
	 
	 public void setTimerListener(AdViewManager.TimerListener listener) {  
	        this.timerListener = listener;  
	 } 
	
	 public void startTimer(long mstart, final int flag){
		 	this.mflag = flag;
	    	start = true;
	    	startServer = mstart;
			// Cancels any earlier timer, so only one schedule posts ticks at a time.
			if(timer != null){
				try {
					timer.cancel();
				} catch (Exception e) {
				}
				timer = null;
			}
			// The timer is not a daemon, so it keeps running until it is cancelled. The first tick
			// comes after 1000 ms, then one every 1000 ms.
			timer = new Timer(false);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(start){
						updateHandler.sendEmptyMessage(0);
					}else{
						// Once start is false, the timer cancels itself on its next run.
						try {
							timer.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						timer = null;
					}
				}
			}, 1000,1000);

	    }
	    
	    public void endTimer(){
	    	// Clearing start also makes the Handler ignore ticks that are already queued.
	    	start = false;
	    	if(timer != null){
	    		timer.cancel();
	    	}
	    	timer = null;
	    }
}
