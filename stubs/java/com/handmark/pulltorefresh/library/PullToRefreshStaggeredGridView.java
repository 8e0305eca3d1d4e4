// Stand-in for the one class the app uses that the pull-to-refresh library (com.github.chrisbanes.pulltorefresh:library)
// doesn't have: the library's adapter-view base around the etsy StaggeredGridView, with what the base needs from it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {
    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView grid = new StaggeredGridView(context, attrs);
        // its own id, as the library's grids have, so that it doesn't save its state under the layout's id
        grid.setId(R.id.gridview);
        return grid;
    }
}
