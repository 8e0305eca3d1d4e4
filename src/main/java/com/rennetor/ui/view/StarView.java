/*
 * Draws a row of five star bitmaps for a rating: setStar caps the value at 5 and invalidates,
 * onDraw lays the stars out left to right with a one-dp gap before each, and onMeasure sizes the
 * view for five stars and six gaps. A rating at or below zero shows five gray hollow stars.
 * Otherwise whole units become solid red stars and the fraction partly fills the next red hollow
 * star through a clip path.
 */
package com.rennetor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.rennetor.R;
import com.rennetor.utils.DensityUtil;

/**
 * 星星
 * 
 */
public class StarView extends View {

    // 星星个数
    private static final int MAX_STAR_VALUE = 5;
    // 星星值
    private float starLevel = 0.0f;

    /**
     * Gap in pixels placed before every star, set to 1 dp in initView; star i starts at x = (i +
     * 1) * gap + i * starWidth.
     */
    private int widhtOffset = 0;
    // 红色实心星星
    private Bitmap redSolidBitmap;
    // 红色空心星星
    private Bitmap redHollowBitmap;
    // 灰色空心星星
    private Bitmap grayHollowBitmap;

    public StarView(Context context) {
        super(context);
        initView();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Canvas.clipPath is not supported under hardware acceleration on older API levels, so the
        // view draws in software to keep the partial-star clip working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 如果为3.0以上的系统
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用软件绘制层
        }
        redHollowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_my_star_focus);

        redSolidBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_star_full);

        grayHollowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_my_star_normal);

        widhtOffset = DensityUtil.dip2px(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 透明背景
        canvas.drawColor(Color.TRANSPARENT);
        int starWidth = grayHollowBitmap.getWidth();
        if (starLevel <= 0) {
            for (int i = 0; i < MAX_STAR_VALUE; i++) {
                canvas.drawBitmap(grayHollowBitmap, (i + 1) * widhtOffset + i
                        * starWidth, 0, null);
            }
        } else {
            // 红色星星个数
            int zhengshu = (int) starLevel;
            // 余数
            float yushu = starLevel - zhengshu;
            for (int i = 0; i < zhengshu; i++) {
                canvas.drawBitmap(redSolidBitmap, (i + 1) * widhtOffset + i
                        * starWidth, 0, null);
            }

            // Subtracting 0.05 means tiny fractions draw no fill: 3.03 gives -0.02 and only the
            // hollow star shows, while 3.5 gives 0.45, so 45% of the star width is filled.
            yushu = yushu - 0.05f;
            // 红色半实心半空心一个
            canvas.drawBitmap(redHollowBitmap, (zhengshu + 1) * widhtOffset
                    + zhengshu * starWidth, 0, null);

            if (yushu > 0) {
                canvas.save();
                // 使用path绘制截取后的区域
                Path p = new Path();
                float leftTopX = (zhengshu + 1) * widhtOffset + zhengshu
                        * starWidth;
                float rightTopX = leftTopX + yushu * starWidth;
                float rightBottomX = rightTopX;
                p.moveTo(leftTopX, 0);
                if (rightTopX > leftTopX) {
                    p.lineTo(rightTopX, 0);
                }
                p.lineTo(rightBottomX, getHeight());
                // The polygon runs back to x = 0, so the clip also covers the stars to the left.
                // Only the solid bitmap drawn at leftTopX is painted inside it, so just its first
                // yushu * starWidth pixels show.
                p.lineTo(0, getHeight());
                p.lineTo(0, 0);

                canvas.clipPath(p);
                // 进行截图
                canvas.drawBitmap(redSolidBitmap, leftTopX, 0, null);
                // restore drops the clip so the remaining hollow stars are drawn unclipped.
                canvas.restore();
            }

            for (int i = zhengshu + 1; i < MAX_STAR_VALUE; i++) {
                canvas.drawBitmap(redHollowBitmap, (i + 1) * widhtOffset + i
                        * starWidth, 0, null);
            }
        }

    }

    /**
     * @param starLevel
     *            设置星星值
     */
    public void setStar(float starLevel) {
        // 设置了评分
        this.starLevel = starLevel > 5 ? 5f : starLevel;
        // 重新绘制
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is six gaps plus five star widths, taken from the red hollow bitmap, and height is
        // one star; the parent's measure specs are not consulted.
        setMeasuredDimension((widhtOffset) * 6 + redHollowBitmap.getWidth()
                * 5, redHollowBitmap.getHeight());
    }
}
