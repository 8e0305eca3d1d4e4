/*
 * Activity that receives WeChat callbacks; onCreate only delegates, so all handling comes from
 * WXCallbackActivity.
 */
package com.rennetor.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
