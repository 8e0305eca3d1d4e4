/*
 * A 60-second countdown, ticking once a second, that drives a TextView. Each tick disables the
 * view and shows the seconds left in the counting colour. onFinish re-enables it with the normal
 * colour and the text captured when the timer was built.
 */
package com.rennetor.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的 60 秒倒计时
 */
public class MyCountTimer extends CountDownTimer {
    private final TextView view;
    private final int normalColor;
    private final int countingColor;
    private final CharSequence text;

    public MyCountTimer(TextView view, int normalColor, int countingColor) {
        super(60 * 1000, 1000);
        this.view = view;
        this.normalColor = normalColor;
        this.countingColor = countingColor;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setTextColor(countingColor);
        // Integer division floors the remaining time, so 59,600 ms shows 59.
        view.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setTextColor(normalColor);
        view.setText(text);
    }
}
