/*
 * On each broadcast, classifies the active connection as NONE, WIFI or MOBILE into one static
 * field and passes it to GApp.notifyNetWork; a missing or unavailable network also releases the
 * app's HTTP client.
 */
package com.rennetor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennetor.GApp;
import com.rennetor.utils.LogUtil;

/**
 * 监听程序处理网络变化
 */
public class WTNetWork extends BroadcastReceiver {


    final private static String TAG = "wtnetwork";
    public enum NET_TYPE {
        NONE, WIFI, MOBILE
    }

    ;
    //网络状态改变的回调接口
    public static interface OnNetWorkNotifiy {

        public void onNetNotify(NET_TYPE net_type);
    }

    ;
    public static void  checkNetWork(Context context){
    	LogUtil.show(TAG, "checkNetWork");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; that case and an
        // unavailable network both end as NONE.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        GApp app = GApp.instance();
        if (activeNetInfo != null) {
            if (!activeNetInfo.isAvailable()) {
                mNetType = NET_TYPE.NONE;
                if (app != null) {
                    app.getWtHttpManager().releaseHttpClient();
                }
            } else {
                // Any type other than WiFi counts as MOBILE.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    mNetType = NET_TYPE.WIFI;
                } else {
                    mNetType = NET_TYPE.MOBILE;
                }
            }
        } else {
            mNetType = NET_TYPE.NONE;
            if (app != null) {
                app.getWtHttpManager().releaseHttpClient();
            }

        }
    }
    /**
     * Shared by all receiver instances, and reads NONE until checkNetWork first runs.
     */
    private static NET_TYPE mNetType = NET_TYPE.NONE;

    public static NET_TYPE getNetType() {
        return mNetType;
    }



    @Override
    public void onReceive(Context context, Intent intent) {
    	// Runs before the notify so the listener gets the fresh type, not the previous one.
    	WTNetWork.checkNetWork(context);
        GApp.instance().notifyNetWork(mNetType);
    }

    public static boolean isConnected(Context context){
        ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // Leaves mNetType untouched, so it can disagree with getNetType until the next broadcast.
        return (info != null && info.isConnected());
    }
}
