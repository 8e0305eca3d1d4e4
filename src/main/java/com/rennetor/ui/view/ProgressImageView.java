/*
 * Image view that draws a progress ring over its centre while Universal Image Loader reports
 * progress through onProgressUpdate. The ring is a thin full circle plus an arc that grows
 * clockwise from the top. percent drives the ring: -1 hides it, and every setImage call resets
 * percent to -1, so setting any image removes the ring.
 */
package com.rennetor.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rennetor.R;
import com.rennetor.utils.DensityUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ProgressImageView extends ImageView implements
		ImageLoadingProgressListener {

	private Paint mPaint;

	/**
	 * -1 is 0xFFFFFFFF, opaque white, the same default the attribute read falls back to.
	 */
	private int roundProgressColor = -1;

	private int circleRadius;

	private int bgCircleStrokeWidth;

	private int sweepStrokeWidth;

	private RectF mOval;

	private float percent = -1f;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initTypedArray(attrs);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initTypedArray(attrs);
	}

	private void init() {
		mPaint = new Paint();
		mOval = new RectF(0, 0, 0, 0);
		circleRadius = DensityUtil.dip2px(10);
		bgCircleStrokeWidth = DensityUtil.dip2px(1);
		sweepStrokeWidth = DensityUtil.dip2px(2);
	}

	private TypedArray mTypedArray;

	private void initTypedArray(AttributeSet attrs) {
		mTypedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ProgressImageView);
		// Reads index 0, the first attribute of the ProgressImageView styleable, then recycles the
		// array, so mTypedArray must not be read afterwards.
		roundProgressColor = mTypedArray.getColor(0, 0xFFFFFFFF);
		mTypedArray.recycle();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		percent = -1;
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		percent = -1;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		percent = -1;
		super.setImageResource(resId);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// only draw while loading is in progress
		if (!(percent >= 0 && percent < 1)) {
			return;
		}
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		mPaint.setColor(roundProgressColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(bgCircleStrokeWidth);
		mPaint.setAntiAlias(true);
		// Radius is 10 - 1 + 2, about 11 dip, so the circle sits just outside the 10-dip arc.
		canvas.drawCircle(centreX, centreY, circleRadius - bgCircleStrokeWidth
				+ sweepStrokeWidth, mPaint);
		if (percent > 0) {
			float sweep = 360 * percent;
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(sweepStrokeWidth);
			mOval.set(centreX - circleRadius, centreY - circleRadius, circleRadius
					+ centreX, circleRadius + centreY);
			// The arc starts at -90 degrees, the top. For example, percent 0.25 sweeps 90 degrees,
			// from the top to the right-hand side.
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}
	}

	public void setProgressColor(int color) {
		roundProgressColor = color;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		// Negative input becomes 0, which shows the empty circle; only the setImage methods bring
		// percent back to -1.
		if (percent < 0) {
			percent = 0;
		}
		if (this.percent != percent) {
			this.percent = percent;
			invalidate();
		}
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total) {
		// With total 0, the float division gives infinity or NaN instead of throwing, and both
		// fail the range check in onDraw, so no ring is drawn.
		setPercent((float) current / total);
	}

	public ImageLoadingProgressListener getImageProgressListener() {
		return this;
	}
}
