/*
 * Shows the screen that confirms a refund application was made, and closes itself when a child
 * started with request code 24 returns RESULT_OK.
 */
package com.rennetor.ui.privilege;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.CouponInfo;

/**
 * 申请退款成功
 */
public class ApplyRefoundSuccessActivity extends BaseActivity implements View.OnClickListener {
    private static final int RESULT_PAY = 24;
    private float amout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refound_success);
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View v) {
    }

    private void update() {

    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Only request code 24 with RESULT_OK finishes the screen; any other result keeps it open.
        if (request == RESULT_PAY) {
            if (response == RESULT_OK) {
                finish();
            }
        }
    }

    public static void startDrawBackActivity(Context c, CouponInfo minfo, int code) {
    }

}
