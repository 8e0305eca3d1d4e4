/*
 * Shows a dialog from the customDialog style, anchored to the bottom of the window. The view
 * passed to addContentView is only stored; show applies it at the full display width with wrapped
 * height, and makes the dialog cancelable.
 */
package com.rennetor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rennetor.R;

/**
 * 自定义dialog基类
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    protected View mContentView = null;
    protected Handler mHandler = new Handler();
    protected Context mContext;


    public BottomDialog(Context context) {
        super(context, R.style.customDialog);
        getWindow().setGravity(Gravity.BOTTOM);
        this.mContext = context;
    }

    /**
     * 加载dialog内容
     */
    public void addContentView(View v) {
        // Takes effect on the next show call.
        mContentView = v;
    }

    @Override
    public void show() {
        // The width is read from the display on every show. Without stored content, the dialog is
        // shown as it already is.
        if (mContentView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(mContentView, params);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
