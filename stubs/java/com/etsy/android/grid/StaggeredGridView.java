// Stand-in for the etsy AndroidStaggeredGrid library (com.etsy.android.grid), written from the app's calls.
// Shows the adapter's items in a single column; the app sets no column count.
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;

public class StaggeredGridView extends ExtendableListView {
    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
