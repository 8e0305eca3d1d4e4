// Stand-in for the payment SDK's pay screen (Ping++ charge, started as <package>.wxapi.WXPayEntryActivity): it takes
// no payment and answers at once with RESULT_OK and pay_result "fail" (unpaid), or "success" only after a test's own
// call to answerPaid(true).
package com.rennetor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    private static boolean paid = false;

    /** For tests only: whether the next answers say paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
        finish();
    }
}
