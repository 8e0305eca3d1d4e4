/*
 * Wraps a ListView with a header built in code, which grows as the list is dragged down at its
 * top, and a footer whose bottom padding grows as it is dragged up at its end. onTouchEvent
 * divides finger movement by OFFSET_RADIO to get header height and footer padding. On release it
 * decides whether to start a refresh or a load; each then stays locked until the owner calls
 * stopRefresh or stopLoadMore. The footer is hidden until setPullLoadEnable(true). Every touch
 * event is still passed to ListView, so normal scrolling runs alongside.
 */
package com.rennetor.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennetor.utils.DensityUtil;

/**
 * XListView 式的列表: 顶部下拉超过头部高度后松开即刷新, 底部上拉超过 50dp 松开或点击底部即加载更多.
 * 头部和底部在代码中创建; 头部与底部都计入 getHeaderViewsCount / getFooterViewsCount.
 */
public class PullToRefreshListView extends ListView implements IPullToRefresh {

    /**
     * A 90px drag changes the header height or footer padding by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动距离与显示距离之比

    private OnRefreshListener mListener;
    /**
     * -1 means there is no reference position, so the next move starts from its own Y instead of
     * jumping.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;  // 超过此高度松开即刷新
    private int mHeaderVisible; // 头部当前显示高度

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private int mFooterPull;    // 上拉距离
    /**
     * A footer pull beyond this many pixels (50dp) makes a release load more.
     */
    private int mPullLoadDelta;

    private boolean mEnablePullRefresh = true;
    /**
     * Set from startRefreshing until stopRefresh; while it is set, pulls on the header are
     * ignored.
     */
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    /**
     * Set from startLoadMore until stopLoadMore or setPullLoadEnable; it blocks further loads and
     * footer pulls.
     */
    private boolean mPullLoading = false;
    /**
     * The caller's scroll listener, called by the forwarding listener set in init.
     */
    private OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Release threshold, and also the resting header height during a refresh.
        mHeaderHeight = DensityUtil.dip2px(60);
        mPullLoadDelta = DensityUtil.dip2px(50);
        int size = DensityUtil.dip2px(24);

        // 头部: 外层容器 + 高度可变的内容, 内容高 0 时头部不占位置
        mHeaderView = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeaderProgress = new ProgressBar(context);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(size, size));
        mHeaderContent.addView(mHeaderHint);
        mHeaderProgress.setVisibility(View.GONE);
        // Starts at height 0, so the header takes no space until pulled.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so it does not act as a selectable list item.
        addHeaderView(mHeaderView, null, false);

        // 底部: 不可加载时内容 GONE, 底部不占位置
        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(DensityUtil.dip2px(44));
        mFooterProgress = new ProgressBar(context);
        mFooterHint = new TextView(context);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(size, size));
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Tapping the footer also loads; startLoadMore ignores the tap when loading is disabled or
        // already running.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        // Called after the footer views exist, so it can hide the footer content and set its text.
        setPullLoadEnable(false);
        // The real listener is this forwarder; the overridden setOnScrollListener only stores the
        // caller's listener, so callers never replace the forwarder.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (mScrollListener != null) mScrollListener.onScroll(view, first, visible, total);
            }
        });
    }

    /** 同 XListView: 外部的滚动监听在列表滚动或布局时才回调, 设置时不立即回调(那时还没有子视图) */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling collapses any open header; a running refresh keeps its flag until
            // stopRefresh.
            setHeaderVisible(0);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also ends a running load and resets the footer to its idle text.
        mPullLoading = false;
        // GONE content leaves the footer with no height.
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        setFooterPull(0);
        setFooterState(false);
    }

    /** 显示刷新中的头部并回调 onRefresh() */
    @Override
    public void startRefreshing() {
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在加载...");
        // The header opens to exactly the threshold height, whatever the pull reached.
        setHeaderVisible(mHeaderHeight);
        // onRefresh runs synchronously on the caller's thread, after the header is shown.
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    @Override
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText("下拉刷新");
        // Collapses the header; clearing the flag lets the next pull start a refresh.
        setHeaderVisible(0);
    }

    @Override
    public void stopLoadMore() {
        mPullLoading = false;
        // The footer returns to its idle text; the pull padding was already reset when the finger
        // was released.
        setFooterState(false);
    }

    /** 先移除刷新头部, 以便在它之前加入其它头部 */
    public void removeHeaderRefreshView() {
        // The header stays in the fields and can be added back with initHeaderRefreshView.
        removeHeaderView(mHeaderView);
    }

    public void initHeaderRefreshView() {
        // Adds the header at the end of the current header list, so headers added after
        // removeHeaderRefreshView sit before it.
        addHeaderView(mHeaderView, null, false);
    }

    private void startLoadMore() {
        // Guards against loading while disabled and against a second onLoadMore before
        // stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterState(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private void setHeaderVisible(int height) {
        // Negative heights are clamped to 0, and requestLayout makes the new height take effect.
        mHeaderVisible = Math.max(0, height);
        mHeaderContent.getLayoutParams().height = mHeaderVisible;
        mHeaderContent.requestLayout();
    }

    private void setFooterPull(int pull) {
        mFooterPull = Math.max(0, pull);
        // The pull is shown as bottom padding under the footer content.
        mFooterContent.setPadding(0, 0, 0, mFooterPull);
        // While loading, the hint keeps its loading text.
        if (!mPullLoading) {
            mFooterHint.setText(mFooterPull > mPullLoadDelta ? "松开载入更多" : "查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // A second finger changes the reference point, so the next move starts over instead of
            // counting the jump.
            mLastY = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // After a pointer change, or when no DOWN was seen, this move only sets the reference,
            // and the delta is 0.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // A header pull needs refresh enabled and idle, and the first position (the header)
            // visible. Once the header is open, upward moves with a negative delta shrink it.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (mHeaderVisible > 0 || deltaY > 0)) {
                // 在顶部下拉: 头部随手指展开
                setHeaderVisible(mHeaderVisible + (int) (deltaY / OFFSET_RADIO));
                // The hint switches to the release text once the height passes mHeaderHeight.
                mHeaderHint.setText(mHeaderVisible > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
            } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                    && (mFooterPull > 0 || deltaY < 0)) {
                // 在底部上拉
                setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
            }
            break;
        // Settles both header and footer on release or cancel; any other masked action also
        // reaches this branch.
        default: // ACTION_UP / ACTION_CANCEL
            mLastY = -1;
            if (!mPullRefreshing && mHeaderVisible > 0) {
                // Past the threshold the refresh starts and the header settles to mHeaderHeight;
                // otherwise the header collapses.
                if (mHeaderVisible > mHeaderHeight) {
                    startRefreshing();
                } else {
                    setHeaderVisible(0);
                }
            }
            if (mFooterPull > 0) {
                // The decision is taken before setFooterPull(0) clears the pull it depends on.
                boolean load = mFooterPull > mPullLoadDelta;
                setFooterPull(0);
                if (load) {
                    startLoadMore();
                }
            }
            break;
        }
        // Passing every event on keeps ListView's own scrolling working during pulls.
        return super.onTouchEvent(ev);
    }
}
