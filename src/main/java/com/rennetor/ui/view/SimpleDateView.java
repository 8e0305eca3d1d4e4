/*
 * Shows a time string as digit images: setStartTime walks the string one character at a time and
 * passes each digit, with its index, to setRes. setRes maps that index to one ImageView and to a
 * big or small glyph table. The constructor runs init first because setRes writes into the
 * ImageViews that init looks up from the inflated layout. Indexes with no case, and characters
 * that are not digits, leave the image already in that slot unchanged.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennetor.R;
import com.rennetor.utils.LogUtil;

public class SimpleDateView extends LinearLayout {

	ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10;

	/**
	 * Indexed by digit value, so bigRes[7] is the large glyph for 7; setRes only receives 0 to 9,
	 * each parsed from a single character.
	 */
	public int[] bigRes = {R.drawable.icon_big0,R.drawable.icon_big1,R.drawable.icon_big2,
			R.drawable.icon_big3,R.drawable.icon_big4,R.drawable.icon_big5,R.drawable.icon_big6,
			R.drawable.icon_big7,R.drawable.icon_big8,R.drawable.icon_big9};
	public int[] smallRes = {R.drawable.icon_small0,R.drawable.icon_small1,R.drawable.icon_small2,
			R.drawable.icon_small3,R.drawable.icon_small4,R.drawable.icon_small5,R.drawable.icon_small6,
			R.drawable.icon_small7,R.drawable.icon_small8,R.drawable.icon_small9};



	public SimpleDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		// Inflated with no parent, so layout params declared on the XML root are dropped and
		// addView applies this LinearLayout's defaults.
		View vs = LayoutInflater.from(context).inflate(R.layout.view_date_top, null);
		iv1 = (ImageView) vs.findViewById(R.id.iv1);
        iv2 = (ImageView) vs.findViewById(R.id.iv2);
        iv3 = (ImageView) vs.findViewById(R.id.iv3);
        iv4 = (ImageView) vs.findViewById(R.id.iv4);
        iv5 = (ImageView) vs.findViewById(R.id.iv5);
        iv6 = (ImageView) vs.findViewById(R.id.iv6);
        iv7 = (ImageView) vs.findViewById(R.id.iv7);
        iv8 = (ImageView) vs.findViewById(R.id.iv8);
        iv9 = (ImageView) vs.findViewById(R.id.iv9);
		addView(vs);
	}

    /**
     * 按字符位置将时间串中的数字显示为图片
     * @param start
     */
    public void setStartTime(String start){

		LogUtil.show("time"+start);
        if(!TextUtils.isEmpty(start)){
            int len = start.length();
            for(int i=0;i<len;i++){
            	String ch = start.substring(i, i+1);
            	if(!TextUtils.isEmpty(ch)&&TextUtils.isDigitsOnly(ch)){
	            	setRes(i, Integer.parseInt(ch));
            	}
            }
        }
    }

    public void setState(int i){

    }

	/**
	 * Trace for "0123456789": indexes 0, 1, 5 and 6 get big glyphs 0, 1, 5 and 6, and indexes 3,
	 * 4, 8 and 9 get small glyphs 3, 4, 8 and 9. The characters '2' and '7' are never drawn
	 * because indexes 2 and 7 have no case.
	 */
	public void setRes(int pos,int num){
		switch (pos) {
		case 0:
			iv1.setImageResource(bigRes[num]);
			break;
		case 1:
			iv2.setImageResource(bigRes[num]);
			break;
		case 3:
			iv3.setImageResource(smallRes[num]);
			break;
		case 4:
			iv4.setImageResource(smallRes[num]);
			break;
		case 5:
			iv6.setImageResource(bigRes[num]);
			break;
		case 6:
			iv7.setImageResource(bigRes[num]);
			break;
		case 8:
			iv8.setImageResource(smallRes[num]);
			break;
		case 9:
			iv9.setImageResource(smallRes[num]);
			break;
		default:
			break;
		}
	}
}
