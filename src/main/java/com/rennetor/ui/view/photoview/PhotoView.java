/*
 * An image view whose zoom and pan are handled by a PhotoViewAttacher created in the constructor;
 * new drawables and size changes make the attacher refit the image.
 */
package com.rennetor.ui.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rennetor.ui.view.ProgressImageView;

/**
 * 可缩放的图片, 加载时显示 ProgressImageView 的进度环
 */
public class PhotoView extends ProgressImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The check covers calls made while the superclass constructor runs, before mAttacher is
        // assigned.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits once layout gives a real size; at zero size the attacher leaves the image
        // unfitted.
        mAttacher.update();
    }
}
