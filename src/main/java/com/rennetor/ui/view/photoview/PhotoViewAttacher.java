/*
 * Adds pinch zoom, double-tap zoom, panning and tap reporting to an ImageView by switching it to
 * matrix scaling and taking its touch events. The matrix shown is mBaseMatrix, which fits the
 * drawable centred in the view, followed by mSuppMatrix, which holds the user's zoom and pan. Each
 * gesture edits mSuppMatrix and then calls applyMatrix, which shifts the image so it is centred or
 * leaves no empty border, then sets the image matrix. Scale is read from mSuppMatrix, so 1 means
 * fitted. Parent interception is decided on each down and allowed again while scrolling an
 * unzoomed image or one at its edge.
 */
package com.rennetor.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 让 ImageView 可缩放: 双指缩放 (1~3 倍), 双击放大/还原, 放大后拖动, 单击回调 OnPhotoTapListener.
 * 未放大或拖到边缘时把滑动交还给父 View (ViewPager).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x, y 为点击处在图片中的相对位置 (0~1) */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the fit; update resets it.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix values, reused on each call.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The MATRIX scale type makes the view draw with the matrix set in applyMatrix instead of
        // fitting the image itself.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamps the step so the result stays within 1 to 3. At scale 2.5 a pinch
                        // factor of 1.5 is cut to 3/2.5=1.2, giving exactly 3; at scale 1.2 a
                        // factor of 0.5 is raised to 1/1.2, giving 1.
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        // Scaling about the focus point keeps that point under the fingers.
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect == null) {
                        // Without a drawable the view bounds are used, so x and y are then
                        // fractions of the view.
                        rect = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
                    }
                    // Fractions of the displayed image: a tap at its left edge gives x=0 and at
                    // its right edge 1; taps outside the image give values below 0 or above 1.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01, which leaves a margin for float error, the image returns to fit;
                // otherwise it goes to 2x. Dividing by the current scale turns the target into a
                // step: from 1 the step is 2, and from 2.4 it is 1/2.4.
                float factor = (getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE) / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                RectF rect = getDisplayRect();
                // dx is the previous position minus the current one, so dx<0 means the finger
                // moves right. If the left edge is already at or inside the view, nothing more is
                // revealed that way; the same holds for the right edge with dx>0. With no drawable
                // the image counts as at its edge.
                boolean atEdge = rect == null || (dx < 0 && rect.left >= 0)
                        || (dx > 0 && rect.right <= mImageView.getWidth());
                // When the image is unzoomed or at a horizontal edge, the parent may intercept
                // again and take over the swipe.
                if (getScale() <= 1.01f || atEdge) {
                    mImageView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // The content moves with the finger; applyMatrix then pulls it back if it left a
                // gap.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** 图片或 View 尺寸改变后, 按 FIT_CENTER 重置 */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int w = mImageView.getWidth(), h = mImageView.getHeight();
        // Any previous zoom or pan is dropped before the base fit is recomputed.
        mSuppMatrix.reset();
        // With no drawable, an unlaid-out view or an unknown intrinsic size there is nothing to
        // fit, so the identity matrix is used.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mBaseMatrix.reset();
        } else {
            // Maps the intrinsic size centred into the view: 2000x1000 into 1000x1000 gives scale
            // 0.5 and a 250px top offset.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // A gesture that starts while zoomed keeps the parent from intercepting, so the drag
            // pans the image; when not zoomed, the parent may take it.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the X scale is read; every scale in this class is uniform, so X and Y match.
        return mValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        // The base matrix comes first and mSuppMatrix is post-concatenated, so user zoom and pan
        // act in view coordinates after the fit.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        // Returns null without a drawable or with an unknown width; each caller handles null in
        // its own way.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /** 图片小于 View 时居中, 大于时不留空边 */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int w = mImageView.getWidth(), h = mImageView.getHeight();
            // Horizontally, an image no wider than the view is centred. A wider image with a gap
            // on the left moves left by that gap; one with a gap on the right moves right.
            // Example: in a 1000px view, an 800px image at left 50 gives dx=50, so left becomes
            // 100; a 1500px image at left 30 gives dx=-30.
            float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < w ? w - rect.right : 0;
            // The same rule applied vertically.
            float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < h ? h - rect.bottom : 0;
            // The correction is stored in mSuppMatrix, so the next gesture starts from the
            // corrected position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }
}
