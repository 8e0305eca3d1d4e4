/*
 * A tile that overlays centered white text on a padded, center-cropped image and, when tapped,
 * opens MyHomeGoodListActivity for a target id. setTargetId supplies the id, title and analytics
 * index that the click handler reads, and setText fills or hides the label. loadImageFromUrl loads
 * the picture through the shared ImageLoader with the app's default options. Until a positive
 * target id is set, taps only show a toast asking to refresh.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.ui.home.MyHomeGoodListActivity;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class TextImageButton extends RelativeLayout {

	private ImageView bg;

	TextView titleTv;


	int pad = DensityUtil.dip2px(15);

    private String adtitle = "男装上衣";
	private int index;

    public int targetId = 0;

	public TextImageButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.parseColor("#dedede"));
		// Both children are built with this view's attrs, so XML attributes given to the button
		// are applied to them as well.
		bg = new ImageView(context, attrs);
		bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(bg);
		titleTv = new TextView(context, attrs);
		titleTv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setText("正在加载...");
		titleTv.setTextSize(18);
		bg.setPadding(pad, pad, pad, pad);
		titleTv.setTextColor(Color.WHITE);
		addView(titleTv);
		setClickable(true);
		// The listener sits on the image, not on this layout; the full-size TextView above it is
		// not clickable, so taps pass through to the image.
		bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if (targetId <= 0) {
                    ToastUtil.showShort("请重新刷新数据");
                } else {
                	// index comes from setTargetId(int, String, int); the SpannableString
                	// overload keeps the previous value.
                	MobclickAgent.onEvent(context, "houseserver_3_item_"+index);
                	MyHomeGoodListActivity.startActivity(context, targetId, adtitle);
                }
			}
		});
	}

	public void setText(String text){
        if(!TextUtils.isEmpty(text)){
            titleTv.setText(text);
        }else{
            // INVISIBLE keeps the tile's space in the layout; neither setText overload sets it
            // visible again.
            setVisibility(INVISIBLE);
        }
	}

	public void setText(SpannableString text){
        if(!TextUtils.isEmpty(text)){
            titleTv.setText(text);
        }else{

            setVisibility(INVISIBLE);

        }
	}

    public void setTargetId(int id, String title, int index){
        targetId = id;
        adtitle = title;
        this.index = index;
    }


	public void setTargetId(int id, SpannableString title) {
		targetId = id;
		if (title != null) {
			adtitle = title.toString();
		} else {
			// A null title falls back to a fixed category-details label, so the started activity
			// still receives a title.
			adtitle = "品类详情";
		}

	}


	public void setBackGround(int res){
	}

	public void loadImageFromUrl(String url){
		ImageLoader.getInstance().displayImage(url,
                bg, GApp.instance().getDefaultDisplayImageOptions());
	}

	public void setTextColor(int color){
		titleTv.setTextColor(color);
	}
}
