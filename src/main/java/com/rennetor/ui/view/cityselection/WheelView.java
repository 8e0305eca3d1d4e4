/*
 * Draws a vertical picker of adapter strings centred on the current index, and moves that index by
 * dragging or tapping. During a drag, onTouchEvent adds finger movement to mScrollOffset and steps
 * the index through setCurrentItem each time the offset passes half a row. onDraw shifts every row
 * by the leftover offset. setCurrentItem clamps to the adapter range and, on a real change, calls
 * each added OnWheelChangedListener with the old and new index. Height is mVisibleItems rows of a
 * fixed 40dp. The shadow drawables are built from SHADOWS_COLORS at construction, so assigning a
 * new array to that field only affects wheels created afterwards.
 */
package com.rennetor.ui.view.cityselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rennetor.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动或点击上下的项改变当前项, 当前项改变时通知 OnWheelChangedListener.
 * 上下渐变阴影取自创建时的 SHADOWS_COLORS.
 */
public class WheelView extends View {

    /** 上下阴影的渐变色, 在创建 WheelView 前设置 */
    public static int[] SHADOWS_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private WheelAdapter mAdapter;
    /**
     * Default 5; with 40dp rows the wheel asks for 200dp of height unless the parent's spec limits
     * it.
     */
    private int mVisibleItems = 5;
    private int mCurrentItem = 0;
    /**
     * Listeners are called in add order; adding the same listener twice makes it fire twice per
     * change.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable mTopShadow;
    private final GradientDrawable mBottomShadow;
    private final int mTouchSlop;
    private float mLastY;
    private float mDownY;
    /**
     * Pixel shift applied to every row, positive when the finger has moved down. ACTION_MOVE turns
     * each half-row of it into an index step, so it stays near zero, and release resets it to 0.
     */
    private float mScrollOffset; // 拖动中未满一项的偏移

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height and text size are fixed dp values converted once; nothing is read from attrs.
        mItemHeight = DensityUtil.dip2px(40);
        mPaint.setTextSize(DensityUtil.dip2px(16));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The top shadow runs from the first colour at the top edge; the bottom one mirrors it
        // with BOTTOM_TOP.
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        // An up event less than this many pixels from the down position counts as a tap in
        // onTouchEvent.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Only redraws; mCurrentItem is left unchanged.
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // requestLayout is needed because the measured height is mVisibleItems rows; onDraw also
        // reads the count to choose how many rows to paint.
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items there is no valid index, so the call is ignored and no
        // listener is told.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamp to 0..count-1: with 10 items, -3 becomes 0 and 15 becomes 9.
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        // Listeners fire only on a real change, and the old index is captured before the field is
        // overwritten.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for mVisibleItems rows, and resolveSize
        // lets an EXACTLY spec, or a smaller AT_MOST spec, win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float centerY = h / 2f;
        if (mAdapter != null) {
            // One extra row on each side: for 5 visible items half is 3, so indices current-3 to
            // current+3 are drawn and rows sliding in during a drag are already painted.
            int half = mVisibleItems / 2 + 1;
            for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
                String text = mAdapter.getItem(i);
                // ArrayWheelAdapter returns null outside its range; skipping null rows leaves
                // blanks above the first item and below the last.
                if (text == null) {
                    continue;
                }
                // Row centre is the middle, moved by whole rows plus the drag offset; with 40px
                // rows the item just above current sits at centerY-40+offset.
                float y = centerY + (i - mCurrentItem) * mItemHeight + mScrollOffset;
                mPaint.setColor(i == mCurrentItem ? 0xFF333333 : 0xFF999999);
                // Subtracting half of ascent+descent centres the glyphs on y; ascent is negative,
                // so ascent -15 and descent 4 lower the baseline by 5.5.
                canvas.drawText(text, w / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }
        // 当前项上下两条线
        mPaint.setColor(0xFFDDDDDD);
        // The two lines bound the middle row, where the current item sits when the offset is 0.
        canvas.drawLine(0, centerY - mItemHeight / 2f, w, centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, w, centerY + mItemHeight / 2f, mPaint);
        // Shadows cover everything outside the middle row: 5 rows of 40px give h 200, centre 100,
        // and shadows 80px tall, two rows each.
        int shadowHeight = (int) (centerY - mItemHeight / 2f);
        mTopShadow.setBounds(0, 0, w, shadowHeight);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, h - shadowHeight, w, h);
        mBottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            // Events are still consumed while disabled or without an adapter, so this gesture does
            // not reach the parent's onTouchEvent.
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = mLastY = event.getY();
            // Keeps scrolling parents from intercepting the vertical drag once it has started
            // here.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // The offset follows the finger by the distance moved since the previous event.
            mScrollOffset += event.getY() - mLastY;
            mLastY = event.getY();
            // 每拖过半项换一项, 到头后不再偏移
            while (mScrollOffset > mItemHeight / 2f && mCurrentItem > 0) {
                // With 40px rows, an offset of 25 steps back one item and leaves -15, so the index
                // changes while the rows keep their place under the finger.
                mScrollOffset -= mItemHeight;
                setCurrentItem(mCurrentItem - 1);
            }
            // Mirror case for dragging up; the loop stops at the last index and leaves any
            // remaining offset for the check below.
            while (mScrollOffset < -mItemHeight / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
                mScrollOffset += mItemHeight;
                setCurrentItem(mCurrentItem + 1);
            }
            // At the first item a downward offset is dropped, and at the last item an upward one
            // is dropped, so the list cannot be pulled past its ends.
            if ((mCurrentItem == 0 && mScrollOffset > 0)
                    || (mCurrentItem == mAdapter.getItemsCount() - 1 && mScrollOffset < 0)) {
                mScrollOffset = 0;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // A tap at y=170 on a 200px wheel with 40px rows gives round(70/40)=2, selecting the
            // item two below current; setCurrentItem clamps the result.
            if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                // 点击: 选中被点的项
                setCurrentItem(mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / mItemHeight));
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            // Reached after a tap and on cancel through the fall-through: any partial offset is
            // dropped so the current row snaps back to centre.
            mScrollOffset = 0;
            invalidate();
            break;
        }
        // Returns true for every action, so the later MOVE and UP events of the gesture keep
        // coming here.
        return true;
    }
}
