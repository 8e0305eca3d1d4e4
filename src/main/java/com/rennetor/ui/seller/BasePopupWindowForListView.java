/*
 * Base for popups that show a list. It stores the data list, sets a transparent background so that
 * outside taps dismiss the window, then runs the subclass hooks.
 */
package com.rennetor.ui.seller;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示列表的 PopupWindow 基类: 点外部关闭; 构造时依次调用 initViews, initEvents, init
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {

    protected List<T> mDatas;

    public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> datas) {
        super(contentView, width, height, focusable);
        this.mDatas = datas;
        // A PopupWindow needs a background drawable for outside touches to dismiss it; the fully
        // transparent color keeps that background invisible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);
        // These hooks run inside the base constructor, before the subclass's own field
        // initializers, so they can rely only on mDatas and the content view, not on fields the
        // subclass declares.
        initViews();
        initEvents();
        init();
    }

    /** 构造前需要的额外参数 */
    protected abstract void beforeInitWeNeedSomeParams(Object... params);

    public abstract void initViews();

    public abstract void initEvents();

    public abstract void init();
}
