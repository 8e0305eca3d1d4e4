/*
 * Platform Gallery subclass that adds only the XML-inflation constructor and no behavior of its
 * own.
 */
package com.ralrinor.gallery;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页截图画廊（布局 activity_appdetail 中的 gallery1）。
 */
public class Gallery extends android.widget.Gallery {
    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
