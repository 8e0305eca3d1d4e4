/*
 * A FlowLayout under another name with no behaviour of its own: children wrap exactly as in
 * FlowLayout.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行的布局, 与 FlowLayout 相同
 */
public class AutoNewLineLinearLayout extends FlowLayout {

    public AutoNewLineLinearLayout(Context context) {
        super(context);
    }

    public AutoNewLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
