/*
 * A dialog pinned to the top of the window whose content view is given with addContentView and
 * attached only when show() runs. That view is sized to the full screen width and wrapped height,
 * and the dialog is cancelable by back or by an outside touch. dismiss clears the stored view, so
 * a later show() without a new addContentView skips that setup.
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

@SuppressWarnings("UnusedDeclaration")
public class TopDialog extends Dialog {

    protected Context mContext = null;

    protected View mContentView = null;
	protected Handler mHandler = new Handler();

    public TopDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
    }

    public TopDialog(Context context, int theme) {
        super(context, R.style.customDialog );
        init(context);
    }


    public void addContentView(View v){
        mContentView = v;
    }

    private void init(final Context c){
        getWindow().setGravity(Gravity.TOP);
        mContext = c;
    }

    @Override
    public void show() {
            if(mContentView != null){

                DisplayMetrics dm = new DisplayMetrics();
                // Width comes from the default display's pixel metrics, so the content spans the
                // whole screen width rather than the theme's dialog width.
                WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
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
        // Releases any held content view and dismisses the dialog.
        if (mContentView != null) {
            mContentView = null;
            super.dismiss();
        } else {
			super.dismiss();
        }
    }


}
