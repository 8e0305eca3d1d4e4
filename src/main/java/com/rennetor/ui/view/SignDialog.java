/*
 * Shows a dialog that collects a four-digit code into four display boxes fed by a hidden numeric
 * EditText. A TextWatcher mirrors the EditText into inputSb, and updateView paints one character
 * per box. When all four boxes are filled, updateView shows a progress dialog and submits the code
 * with TOKEN_GET_COUPON. onShow fetches description text with TOKEN_GET_INVITE_CODE. Both replies
 * reach onSuccessful, which routes them by token: the description is rendered as HTML, and a
 * successful code swaps the content for the tip layout and turns the remind preference off.
 * Keyboard show and hide go through a Handler so they run as queued messages on the dialog's
 * thread.
 */
package com.rennetor.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.data.pref.UserPrefManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.InviteCodeParser;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.ToastUtil;
import com.rennetor.utils.Utils;

import java.util.ArrayList;

/**
 * 签到弹出界面
 */
public class SignDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, UICallBack {
    private ImageView faceImageView;
    private LinearLayout inputLayout;
    private LinearLayout contentLayout;
    private LinearLayout tipLayout;
    /**
     * Boxes in display order: box i shows character i of inputSb. Its size, 4, is the length at
     * which updateView submits.
     */
    private ArrayList<TextView> inputViewList = new ArrayList<TextView>();
    private ScrollView scrollView;
    private ProgressDialog progressDialog;

    /**
     * 新签到
     */
    public static final String SIGN_TYPE_NEW = "new";
    /**
     * 重新签到
     */
    public static final String SIGN_TYPE_BREAK = "break";
    /**
     * 已签到
     */
    public static final String SIGN_TYPE_CHECKED = "checked";
    /**
     * 连续签到
     */
    public static final String SIGN_TYPE_CONTINOUS = "continous";
    /**
     * Message codes for the keyboard handler. The two public tokens label network requests and are
     * echoed back to the callbacks.
     */
    private static final int HANDLER_SHOW_KEYBOARD = 0;
    private static final int HANDLER_HIDE_KEYBOARD = 1;
    public static final int TOKEN_GET_INVITE_CODE = 131;
    public static final int TOKEN_GET_COUPON = 564;

    /**
     * Zero-size EditText that actually receives the keystrokes; the boxes only mirror it.
     */
    private EditText et;

    /**
     * Current digits, or null when the field is empty; httpSubmit sends its content.
     */
    StringBuffer inputSb = new StringBuffer();
    String descStr;

    /**
     * Only the exact string "checked" gives true; null gives false.
     */
    public static boolean isChecked(String signType) {
        return SIGN_TYPE_CHECKED.equals(signType);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_KEYBOARD:
                    // et is created in initView, so a message handled before it exists is skipped.
                    if(et != null) {
                        Utils.showSoftInputMethod(et);
                    }
                    break;
                case HANDLER_HIDE_KEYBOARD:
                    if(et != null) {
                        Utils.hideSoftInputMethod(et);
                    }
                    break;
            }
        }
    };

    public SignDialog(Context context) {
        super(context, R.style.customDialog);
    }

    /**
     * Reached only from inside this class; the public constructor always uses the customDialog
     * style.
     */
    private SignDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_layout);
        setCanceledOnTouchOutside(false);

        // Views must be found before initView, which builds into inputLayout and scrollView.
        faceImageView = (ImageView) findViewById(R.id.faceImageView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentLayout = (LinearLayout) findViewById(R.id.inviteLayout);
        inputLayout = (LinearLayout) findViewById(R.id.layout_input);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);

        findViewById(R.id.closeBtn).setOnClickListener(this);
        initView();

        // Registers this as show listener so each show triggers the description fetch.
        setOnShowListener(this);

        // Width is 80% of Global.screenWidth (1080 gives 864 px), height MATCH_PARENT fills the
        // screen, and the window is anchored top-centre.
        Window dialogWindow = getWindow();
        int width = (int) (Global.screenWidth * 0.8f);
        dialogWindow.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.signDialogAnimStyle);
    }

    /**
     * Replaces the code entry and face image with the tip layout; called after a successful
     * submit.
     */
    private void showTip() {
        tipLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        faceImageView.setVisibility(View.GONE);
    }

    public void initView() {
        ((TextView) findViewById(R.id.tip_invite)).setText(descStr);
        findViewById(R.id.remind_takepic_bt).setOnClickListener(this);
        findViewById(R.id.ok_show_mywallet).setOnClickListener(this);

        // The remind button's selected state mirrors this preference, which defaults to true.
        boolean ishow = UserPrefManager.getPrefBoolean("pref.user.remind_tosho_invite", true);
        findViewById(R.id.remind_takepic_bt).setSelected(ishow);

        // Rebuilds the row as box, divider, box, divider, box, divider, box, then the EditText:
        // eight children.
        inputLayout.removeAllViews();
        // A 3dp margin on all four sides of each box.
        int margin = DensityUtil.dip2px(3);
        // Each box is 40dp wide and 80dp tall with 30sp text.
        int pw = DensityUtil.dip2px(40);
        int ph = DensityUtil.dip2px(80);
        for (int i = 0; i < 4; i++) {
            TextView box = new TextView(getContext());
            box.setId(i);
            box.setBackgroundResource(R.drawable.icon_fen_input);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pw, ph);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            lp.gravity = Gravity.CENTER;
            box.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            box.setLayoutParams(lp);
            box.setGravity(Gravity.CENTER);
            inputLayout.addView(box);
            // Dividers of 6dp by 1dp go only between boxes, so the last box gets none.
            if (i != 3) {
                ImageView lineIv = new ImageView(getContext());
                LinearLayout.LayoutParams linep = new LinearLayout.LayoutParams(DensityUtil.dip2px(6), DensityUtil.dip2px(1));
                linep.gravity = Gravity.CENTER;
                lineIv.setLayoutParams(linep);
                lineIv.setBackgroundColor(getContext().getResources().getColor(R.color.color_999999));
                inputLayout.addView(lineIv);
            }
            inputViewList.add(box);
        }

        et = new EditText(getContext());
        // Zero size keeps the field invisible while it still takes focus and input. setMaxEms
        // limits width, not length; the watcher enforces the four-digit limit.
        et.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setMaxEms(4);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String st = et.getText().toString();
                // Empty text clears inputSb and every box.
                if(st == null || "".equals(st)) {
                    inputSb = null;
                    updateView();
                } else {
                    // Text of up to four characters is copied only when it differs from inputSb,
                    // so an echo after trimming cannot resubmit. With "123", typing 4 gives "1234"
                    // and submits; a fifth digit is skipped here.
                    if (st.length() <= 4 && (inputSb == null || !st.equals(inputSb.toString()))) {
                        inputSb = new StringBuffer(st);
                        updateView();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once four digits are held, anything past them is deleted: "12345" loses index 4,
                // back to "1234". The resulting onTextChanged matches inputSb and does nothing.
                if (inputSb != null && inputSb.length() >= 4) {
                    if(et.getText().toString() != null) {
                        s.delete(inputSb.length(), s.length());
                    }
                }
            }
        });
        inputLayout.addView(et);
        inputLayout.setOnClickListener(this);

        // After every layout pass, a posted runnable scrolls to the bottom once layout has
        // finished.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    private void showProgressDialog(String msg) {
        if(this != null) {

            // One ProgressDialog is reused. Cancelling it with back dismisses both it and this
            // dialog.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            }
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    dismiss();
                }
            });
            progressDialog.setMessage(msg);
            // A BadTokenException from a window whose token is no longer valid is caught and
            // printed, not thrown.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 获取邀请说明
     */
    private void getInviteWord() {
        GApp.instance().getWtHttpManager().getInviteWord(this, TOKEN_GET_INVITE_CODE);
    }

    private void updateView() {
        // With "12", boxes 0 and 1 show digits on the white background and boxes 2 and 3 are
        // cleared to the empty style; nothing is submitted until the length equals the box count.
        if (inputSb != null && inputSb.length() > 0 && inputViewList != null) {
            int len = inputSb.length();
            for (int i = 0; i < inputViewList.size(); i++) {
                if (i < len) {
                    inputViewList.get(i).setText(String.valueOf(inputSb.charAt(i)));
                    inputViewList.get(i).setBackgroundResource(R.drawable.icon_white_input);
                } else {
                    inputViewList.get(i).setText("");
                    inputViewList.get(i).setBackgroundResource(R.drawable.icon_fen_input);
                }
            }
            if (inputViewList.size() == len) {
                //提交
                showProgressDialog("验证中,请稍等...");
                httpSubmit();
            }
        } else {
            for (int i = 0; i < inputViewList.size(); i++) {
                inputViewList.get(i).setText("");
                inputViewList.get(i).setBackgroundResource(R.drawable.icon_fen_input);
            }
        }
    }

    private void httpSubmit() {
        // Sends the current digits with TOKEN_GET_COUPON; the reply arrives in onSuccessful or
        // onNetError.
        GApp.instance().getWtHttpManager().getCoupon(this, inputSb.toString(), TOKEN_GET_COUPON);
    }

    @Override
    public void dismiss() {
        // Every dismiss path, including progress cancel, hides the keyboard first.
        Utils.hideSoftInputMethod(et);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                dismiss();
                break;

            case R.id.layout_input:
                // Tapping the box row shows the keyboard after 300 ms via the handler.
                handler.sendEmptyMessageDelayed(HANDLER_SHOW_KEYBOARD, 300);
                break;

            case R.id.ok_show_mywallet:
                dismiss();
                break;

            case R.id.remind_takepic_bt:
                // Flips the stored preference and mirrors the new value in the button's selected
                // state.
                boolean ishow = UserPrefManager.getPrefBoolean("pref.user.remind_tosho_invite", true);
                if (!ishow)
                    ishow = true;
                else
                    ishow = false;
                UserPrefManager.setPrefBoolean("pref.user.remind_tosho_invite", ishow);
                v.setSelected(ishow);
                break;
        }

    }

    @Override
    public void show() {
        // A BadTokenException is caught so a show attempt on an invalid window does not crash.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        getInviteWord();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {

        // Each reply first queues a keyboard hide.
        handler.sendEmptyMessage(HANDLER_HIDE_KEYBOARD);
        switch (token) {
            case TOKEN_GET_INVITE_CODE:
                if (resultData != null && resultData.isSuccess()) {
                    // The description is shown only if the parsed desc is non-null; otherwise the
                    // current text stays.
                    InviteCodeParser p = (InviteCodeParser) resultData.inflater();
                    p.parser(resultData.getDataStr());
                    if (p.desc != null) {
                        descStr = p.desc;
                        ((TextView) findViewById(R.id.tip_invite)).setText(Html.fromHtml(descStr));
                    }
                }
                break;

            case TOKEN_GET_COUPON:
                // Progress is hidden for any coupon reply. A failure shows a toast only for
                // "invalid_invite_code"; other failures and a null result show nothing.
                hideProgressDialog();

                if (resultData != null) {
                    if(resultData.isSuccess()) {
                        showTip();
                        UserPrefManager.setPrefBoolean("pref.user.remind_tosho_invite", false);
                   }else  {
                        if ("invalid_invite_code".equals(resultData.messageDes)) {
                            ToastUtil.showShort("无效验证码！");
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Used for either request: it hides the keyboard and progress and shows one generic
        // network toast.
        handler.sendEmptyMessage(HANDLER_HIDE_KEYBOARD);
        hideProgressDialog();
        ToastUtil.showShort("网络故障，请检查网络!");

    }
}
