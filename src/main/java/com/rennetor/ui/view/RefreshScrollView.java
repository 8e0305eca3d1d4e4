/*
 * Adds pull-to-refresh to a ScrollView using raw touch positions. While the view is scrolled to
 * the top, a downward drag moves the first child down by half the finger travel instead of
 * scrolling. When the gesture ends, the refresh fires if the pull distance was exceeded and
 * mRefreshing is clear, and the child snaps back to its place. mRefreshing stays set until the
 * owner calls finishRefresh.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.rennetor.utils.DensityUtil;

/**
 * 可下拉刷新的 ScrollView: 在顶部下拉超过 60dp 后松开, 回调 RefreshListener.onRefresh,
 * 直到 finishRefresh() 前不会再次刷新. 下拉时内容随手指下移.
 */
public class RefreshScrollView extends ScrollView {

    public interface RefreshListener {
        void onRefresh(RefreshScrollView view);
    }

    private RefreshListener mRefreshListener;
    private boolean mRefreshing = false;
    /**
     * -1 means no start point is recorded. It is set on DOWN or on the first MOVE, and cleared
     * when the gesture ends.
     */
    private float mDownY = -1;
    private int mPull = 0;
    private final int mRefreshDistance;

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshDistance = DensityUtil.dip2px(60);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDownY == -1) {
                mDownY = ev.getRawY();
            }
            // The pull is half the finger travel. Example: a 300 px drag gives a 150 px pull, so
            // at 120 px for 60dp the finger must move more than 240 px.
            int pull = (int) ((ev.getRawY() - mDownY) / 2);
            if (getScrollY() == 0 && pull > 0) {
                setPull(pull);
                // Consuming the move keeps ScrollView from scrolling while the content is being
                // pulled.
                return true;
            }
            setPull(0);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        // Extra fingers neither end the pull nor reset the start point.
        case MotionEvent.ACTION_POINTER_UP:
            break;
        default:
            // UP, CANCEL and any other action end the gesture.
            mDownY = -1;
            if (mPull > mRefreshDistance && !mRefreshing && mRefreshListener != null) {
                mRefreshing = true;
                mRefreshListener.onRefresh(this);
            }
            setPull(0);
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void setPull(int pull) {
        mPull = pull;
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(pull);
        }
    }
}
