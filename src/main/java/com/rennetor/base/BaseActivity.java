/*
 * Base screen that gives every subclass one reusable progress dialog and app-wide
 * foreground/background tracking with analytics events. The show methods all end in the
 * four-argument form, which dismisses any visible dialog, reconfigures the same ProgressDialog and
 * shows it; dismissDialog and onDestroy close it. The static isActive flag is shared by all
 * instances: onStop clears it when the app is found off the foreground, and the next onResume of
 * any subclass sees it false, restores it and records a foreground event. Each onResume starts a
 * page event for the concrete class, which the following onPause completes and saves.
 */
package com.rennetor.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rennetor.R;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.methods.BusinessEventHelper;
import com.rennetor.methods.ResumeEventManager;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    /**
     * Shared by every activity instance; it starts true so the first resume after launch is not
     * counted as a return from the background.
     */
    private static boolean isActive = true;
    /** 进度对话框 **/
    private ProgressDialog progressDialog;
    Dialog mm = null;
    public Dialog dialog = null;
    private BusinessEventInfo eventInfo;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.FullscreenTheme);
    }

    /**
     * 显示进度对话框
     * 
     * @param msg
     *            进度对话框显示时需要显示的文字信息
     */

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false, true, false);
    }

    /**
     * 显示进度对话框，取消时按isFinishActivity决定是否结束当前Activity
     * 
     * @param msg
     *            进度对话框显示时需要显示的文字信息
     */
    public void showProgressDialog(String msg, boolean isFinishActivity) {
        // Back key cancels the dialog, and cancelling it finishes this activity when isFinishActivity is true.
        showProgressDialog(msg, false, true, isFinishActivity);
    }

    /**
     * 显示进度对话框
     * 
     * @param msg
     *            进度对话框显示时需要显示的文字信息
     * @param cancelOnTouch
     *            点击外面是否可以关闭对话框
     * @param isBackCancel
     *            点击返回键是否可以关闭对话框
     * @param isFinishActivity
     *            对话框被取消时是否结束当前Activity
     */
    public void showProgressDialog(String msg, boolean cancelOnTouch,
            boolean isBackCancel, final boolean isFinishActivity) {
        if (this == null) {
            return;
        }
        // One ProgressDialog instance is reused across calls, so a visible one is dismissed first
        // and then given the new flags, cancel listener and message.
        if (isProgressShowing()) {
            dismissDialog();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(isBackCancel);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouch);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if (BaseActivity.this == null) {
                    return;
                }
                if (isFinishActivity) {
                    finish();
                }
            }
        });
        progressDialog.setMessage(msg);
        // show() can throw when the activity's window is no longer valid; the exception is only
        // printed and the dialog stays hidden.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度对话框是否正在显示
     */
    public boolean isProgressShowing() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }

    /**
     * 隐藏dialog
     */
    public void dismissDialog() {
        if (progressDialog == null || this == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用是否处于前台
     */
    public static boolean isActive() {
        return isActive;
    }

    /**
     * 应用从后台回到前台时调用
     */
    protected void onForeGround() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session statistics rely on these onResume/onPause calls, and placing them here
        // gives the pair to every subclass that calls super.
        MobclickAgent.onResume(this);
        if (null != dialog) {
            dialog.dismiss();
        }
        // Runs only on the first resume after onStop cleared isActive: it restores the flag, calls
        // the onForeGround hook, saves a foreground trigger event and notifies
        // ResumeEventManager's listeners.
        if (!isActive) {
            isActive = true;
            onForeGround();
            LogUtil.show("APP从后台唤醒,进入前台");
            BusinessEventInfo info = new BusinessEventInfo("foreground", BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(info);
            ResumeEventManager.executeForeGroundListener();
        }
        eventInfo = new BusinessEventInfo(BaseActivity.this.getClass()
                .getName(), BusinessEventInfo.PAGE_EVENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Duration is end time minus the event's startTime, e.g. start 2000 and end 5000 give
        // 3000; one row is saved per pause, so each resume/pause pair yields one page event.
        if (eventInfo != null) {
            eventInfo.endTime = System.currentTimeMillis();
            eventInfo.durationTime = eventInfo.endTime - eventInfo.startTime;
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app is no longer in the foreground, pending events are reported first and the
        // background event is saved after that call, then isActive tells the next onResume to
        // treat it as a return.
        if (!Utils.isAppOnForeground(this)) {
            LogUtil.show("APP当前已经进入后台");
            BusinessEventHelper.getInstance().reportData();
            isActive = false;
            BusinessEventInfo eventInfo = new BusinessEventInfo("background",
                    BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left showing on a window
        // that is being torn down.
        dismissDialog();
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
