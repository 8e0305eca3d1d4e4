/*
 * Paints a fixed column of 27 index letters in equal slots and maps the touch position to one of
 * them. Each change of the touched slot calls the listener once and shows the letter in the
 * optional TextView. Release or cancel clears the highlight and hides that TextView. mChoose holds
 * the highlighted slot, or -1 when none is touched.
 */
package com.rennetor.ui.view.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennetor.utils.DensityUtil;

/**
 * 右侧 A-Z# 索引条: 触摸到的字母回调 OnTouchingLetterChangedListener, 并在 setTextView 给的 TextView 中显示, 松手后隐藏
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(DensityUtil.dip2px(11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view height is split evenly among the 27 letters, so the spacing stretches to fill
        // any height.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xFF50D2C2 : 0xFF666666);
            // Baseline of slot i is its centre minus half of ascent+descent, which centres the
            // glyph in the slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
                    - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot from touch height: on a 540px bar each slot is 20px, so y=65 gives 3, letter D.
        // Touches just above the top truncate to 0; touches further out give an out-of-range
        // index, which is ignored.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != mChoose && c >= 0 && c < LETTERS.length) {
            // Only a new, valid slot fires the listener, so moving within one letter does not
            // repeat the callback.
            mChoose = c;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the whole gesture here, including moves that leave the bar.
        return true;
    }
}
