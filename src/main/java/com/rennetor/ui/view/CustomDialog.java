/*
 * Builds a dialog whose whole layout is made in code: a vertical LinearLayout on a rounded
 * background holds an optional title, then either a custom content view or a message, then a row
 * of up to two buttons. The Builder only stores values through chained setters, and create
 * assembles them into a CustomDialog with the customDialog style. Each button forwards its click
 * to its own listener with the dialog and the matching DialogInterface button constant.
 */
package com.rennetor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.utils.DensityUtil;

/**
 * 自定义对话框: 标题, 文字或自定义内容, 取消/确定按钮. 标题或按钮文字为空时不显示该项.
 * 按钮只回调监听器, 由监听器自己 dismiss.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * When set, this view replaces the message, and setMessage then has no effect.
         */
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
            int pad = DensityUtil.dip2px(15);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFFFFFFF);
            bg.setCornerRadius(DensityUtil.dip2px(8));
            layout.setBackgroundDrawable(bg);
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = newText(title, 17, 0xFF333333);
                titleTv.setPadding(pad, pad, pad, 0);
                layout.addView(titleTv);
            }
            // A content view takes precedence over the message. It gets the full width and its own
            // height, and no padding is added.
            if (contentView != null) {
                layout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if (!TextUtils.isEmpty(message)) {
                TextView msgTv = newText(message, 15, 0xFF666666);
                msgTv.setPadding(pad, pad, pad, pad);
                layout.addView(msgTv);
            }
            // The row is added only when at least one button text is non-empty. The negative
            // button is added first, so it sits on the left.
            if (!TextUtils.isEmpty(positiveButtonText) || !TextUtils.isEmpty(negativeButtonText)) {
                LinearLayout buttons = new LinearLayout(context);
                addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener,
                        DialogInterface.BUTTON_NEGATIVE, 0xFF999999);
                addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener,
                        DialogInterface.BUTTON_POSITIVE, 0xFF50D2C2);
                layout.addView(buttons);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private TextView newText(String text, int sp, int color) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        private void addButton(final Dialog dialog, LinearLayout parent, String text,
                final DialogInterface.OnClickListener listener, final int which, int color) {
            // Null or empty text means no button is added, even when a listener was given.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView bt = newText(text, 16, color);
            bt.setMinHeight(DensityUtil.dip2px(45));
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve
                        // both buttons. With a null listener the click does nothing and the dialog
                        // stays open.
                        listener.onClick(dialog, which);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly: a single button fills it, and two
            // buttons take half each.
            parent.addView(bt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
