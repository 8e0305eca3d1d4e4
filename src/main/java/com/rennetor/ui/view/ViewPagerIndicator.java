/*
 * Shows one equal-width tab per title and draws an underline under the tabs whose position follows
 * the pager's scroll. setTitles rebuilds the tabs and the tab count, scroll stores the fractional
 * tab position, and dispatchDraw paints the line after the children so it sits on top of them. A
 * tab click only reports its index to the listener.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.utils.DensityUtil;

/**
 * ViewPager 的标题栏: 每个标题一个等宽 TextView (getChildAt(i) 即第 i 个标题),
 * 底部下划线随 scroll(position, offset) 移动, 点击标题回调 Title_listener.changeFragment(i).
 */
public class ViewPagerIndicator extends LinearLayout {

    public interface Title_listener {
        void changeFragment(int n);
    }

    private static final int COLOR_SELECTED = 0xFF50D2C2;
    private static final int COLOR_NORMAL = 0xFFAAAAAA;

    private Title_listener mListener;
    private final Paint mPaint = new Paint();
    private final int mLineHeight;
    private int mTabCount;
    private float mOffset; // 下划线位置, 以标题为单位

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_SELECTED);
        mLineHeight = DensityUtil.dip2px(2);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        mTabCount = titles.length;
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local so each click listener reports its own tab.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.changeFragment(index);
                    }
                }
            });
            // Zero width with weight 1 makes every tab the same width, matching the getWidth() /
            // mTabCount that dispatchDraw uses for the line.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setChangeFragment(Title_listener listener) {
        mListener = listener;
    }

    public void scroll(int position, float offset) {
        // The pager position plus its 0..1 offset; for example, halfway from tab 1 to tab 2 gives
        // 1.5.
        mOffset = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabCount > 0) {
            float tabWidth = (float) getWidth() / mTabCount;
            // Example: a width of 900 with 3 tabs gives 300 per tab, so an offset of 1.5 draws the
            // line from 450 to 750 across the bottom mLineHeight pixels.
            canvas.drawRect(mOffset * tabWidth, getHeight() - mLineHeight,
                    (mOffset + 1) * tabWidth, getHeight(), mPaint);
        }
    }
}
