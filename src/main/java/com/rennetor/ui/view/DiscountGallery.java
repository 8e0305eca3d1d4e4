/*
 * A Gallery that turns every fling into a single left or right key step, so a swipe moves exactly
 * one item however fast it is.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 优惠幻灯片: 一次滑动只翻一页
 */
@SuppressWarnings("deprecation")
public class DiscountGallery extends Gallery {

    public DiscountGallery(Context context) {
        super(context);
    }

    public DiscountGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX is a rightward swipe, which moves back one item with DPAD_LEFT; a
        // leftward swipe moves forward with DPAD_RIGHT.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
