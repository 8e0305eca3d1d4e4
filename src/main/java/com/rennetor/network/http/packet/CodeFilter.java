/*
 * Maps request failures to user messages and server result codes to actions. onErrorCode shows a
 * toast for a transport error code. code logs the result and, on ResultData.NO_LOGIN, clears the
 * saved user and opens the login screen.
 */
package com.rennetor.network.http.packet;

import android.text.TextUtils;

import com.rennetor.GApp;
import com.rennetor.network.http.WTHttpEngine;
import com.rennetor.ui.activity.LoginActivity;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.ToastUtil;

import org.apache.http.HttpStatus;

public class CodeFilter {

    private static final String TAG = "CodeFilter";
    public static final int CODE_JUMP_LOGIN = 80001;

    public static boolean onErrorCode(int errorCode, String msg) {

        String tip;
        // Every case, default included, assigns a non-empty tip, so a toast is shown and true
        // returned for any code; for example, 408 shows the timeout text.
        switch (errorCode) {
            case WTHttpEngine.NO_NETWORK:
                tip = "连接网络失败";
                break;
            case WTHttpEngine.OTHER_ERROR:
                tip ="其他错误";
                break;
            case HttpStatus.SC_REQUEST_TIMEOUT:
                tip = "请求超时";
                break;
            case HttpStatus.SC_NOT_FOUND:
                tip = "404";
                break;
            default:
                tip = "404";
                break;
        }
        if (TextUtils.isEmpty(tip)) {
            return false;
        } else {
            ToastUtil.showLong(tip);
        }

        return true;
    }

    public static void code(int code, String msg) {
        LogUtil.show(TAG, "code=" + code
                + ",msg=" + msg);


        switch (code) {
            case ResultData.NO_LOGIN:
                GApp.instance().saveUserInfo(null);
                LoginActivity.startLoginActivity(GApp.instance());
                break;
            default:
                break;
        }

    }

    private static void toast(int code, String msg) {
    }
}
