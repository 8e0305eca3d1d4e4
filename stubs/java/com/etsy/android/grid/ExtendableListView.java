// Stand-in for the etsy AndroidStaggeredGrid library (com.etsy.android.grid), written from the app's calls.
// A plain ListView: headers, footers, adapter, selection and listeners as the app uses them.
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ExtendableListView extends ListView {
    public ExtendableListView(Context context) {
        super(context);
    }

    public ExtendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
