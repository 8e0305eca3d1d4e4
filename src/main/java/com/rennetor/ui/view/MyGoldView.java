/*
 * Draws goldNum coins falling from random points along the top edge toward the view's centre, each
 * starting a little later than the one before. startAnimation drives progress from 0 to 1 over
 * 1500 ms; each frame stores it and invalidates, and onDraw places every coin from that one value.
 * At the end, progress returns to -1 so nothing is drawn, and then the listener receives the
 * animator and this view.
 */
package com.rennetor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.rennetor.utils.DensityUtil;

import java.util.Random;

/**
 * 金币动画: goldNum 个金币从顶部先后落向中心, 结束时回调 GoldAnimationListener.onAnimationEnd(animator, 本 View)
 */
public class MyGoldView extends View {

    public interface GoldAnimationListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation, View view);
    }

    private final int goldNum;
    /**
     * Start positions are fractions 0..1 of the view width, fixed at construction, so repeated
     * runs follow the same paths.
     */
    private final float[] startX;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private float progress = -1; // 动画进度 0..1, -1 表示未开始
    private GoldAnimationListener mListener;

    public MyGoldView(Context context, int goldNum) {
        super(context);
        this.goldNum = goldNum;
        radius = DensityUtil.dip2px(12);
        startX = new float[goldNum];
        Random random = new Random();
        for (int i = 0; i < goldNum; i++) {
            startX[i] = random.nextFloat();
        }
    }

    public void addAnimationListener(GoldAnimationListener listener) {
        mListener = listener;
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onAnimationEnd(animation, MyGoldView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = 0; i < goldNum; i++) {
            // 第 i 个金币延后 i/goldNum*0.4 出发, 用 0.6 的时间加速落到中心
            float p = (progress - 0.4f * i / goldNum) / 0.6f;
            // Example with goldNum 4: coin 2 starts at progress 0.2 and lands at 0.8, and outside
            // that window it is not drawn. The last coin starts at 0.3 and lands at 0.9, so no
            // coins show in the final tenth of the run.
            if (p < 0 || p >= 1) {
                continue;
            }
            // Squaring makes the fall speed up: halfway through its time, a coin has covered a
            // quarter of the distance.
            p = p * p;
            float sx = startX[i] * getWidth();
            float x = sx + (cx - sx) * p;
            // y starts at -radius, just above the top edge, and reaches cy when p reaches 1.
            float y = -radius + (cy + radius) * p;
            mPaint.setColor(0xFFFFC125);
            canvas.drawCircle(x, y, radius, mPaint);
            mPaint.setColor(0xFFFF9900);
            canvas.drawCircle(x, y, radius * 0.6f, mPaint);
        }
    }
}
