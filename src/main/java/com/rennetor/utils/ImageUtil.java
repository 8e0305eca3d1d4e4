/*
 * Two view and bitmap effects: a 600 ms combined animation using the nineoldandroids classes, and
 * a greyscale copy of a bitmap. The animation slides a view along Y back to its laid-out position
 * while shrinking it to 30 percent.
 */
package com.rennetor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ImageUtil {

    /**
     * 星标从第 y 像素处飞回原位并缩小，结束时通知 listener
     */
    public static void startScanAnition(View view, int y, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // translationY runs from y to 0, so y is an offset from the view's laid-out place. The
        // three animators run together, and the listener receives the set's start and end events.
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", y, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f), ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f));
        set.setDuration(600);
        set.addListener(listener);
        set.start();
    }

    /**
     * 灰度图
     */
    public static Bitmap grey(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes the colour filter reduce each pixel to grey. Drawing through the
        // paint onto a new ARGB_8888 bitmap leaves the source bitmap untouched.
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
